/*
 * Lets Room store one LocationData in a TEXT column as Gson JSON and rebuild it on read.
 */
package selrolio.com.routehistory.data.db

import androidx.room.TypeConverter
import selrolio.com.routehistory.data.LocationData
import com.google.gson.Gson

class LocationDataTypeConverter {
    //LocationDataをString型に変換
    @TypeConverter
    fun fromLocationData(location: LocationData): String {
        return Gson().toJson(location)
    }

    //String型をLocationDataに変換
    @TypeConverter
    fun jsonToLocationData(json: String): LocationData {
        // Gson fills fields by their JSON names, so a field missing from stored JSON keeps its
        // default value.
        return Gson().fromJson(json, LocationData::class.java)
    }
}
