/*
 * Lets Room store an ArrayList of LocationData in one TEXT column as a Gson JSON array and read it
 * back.
 */
package selrolio.com.routehistory.data.db

import androidx.room.TypeConverter
import selrolio.com.routehistory.data.LocationData
import com.google.gson.Gson

class LocationArrayListTypeConverter {
    //LocationArrayListをString型に変換
    @TypeConverter
    fun fromLocationArrayList(locations: ArrayList<LocationData>): String {
        return Gson().toJson(locations)
    }

    //String型をLocationArrayListに変換
    @TypeConverter
    fun jsonToLocationArrayList(json: String): ArrayList<LocationData> {
        // Gson parses into an array first; the cast relies on toMutableList returning an
        // ArrayList.
        return Gson().fromJson(json, Array<LocationData>::class.java).toMutableList() as ArrayList<LocationData>
    }
}
