/*
 * Models one location entry made of latitude, longitude and time, and converts between a Firebase
 * snapshot and a map for writing, using the companion's key names both ways.
 */
package selrolio.com.routehistory.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Exclude

/**
 * `locations` 構造
 */
data class RealtimeDbRoomLocations(
        val lat: Double,
        val lon: Double,
        val time: Long
){
    companion object {
        val key_lat = "lat"
        val key_lon = "lon"
        val key_time = "time"
        fun from(snapshot: DataSnapshot):RealtimeDbRoomLocations?{
            return if(snapshot.exists()) {
                try {
                    // Going through toString lets a stored whole number or decimal both parse; a
                    // missing child turns into the text "null" and throws.
                    val lat = snapshot.child(key_lat).value.toString().toDouble()
                    val lon = snapshot.child(key_lon).value.toString().toDouble()
                    // Time must already be stored as a Long; a missing or non-integer value fails
                    // the cast, and any such failure makes from return null.
                    val time = snapshot.child(key_time).value as Long
                    RealtimeDbRoomLocations(lat, lon, time)
                }catch (e:Exception){
                    null
                }
            }else{
                null
            }
        }
    }
    @Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
                key_lat to lat,
                key_lon to lon,
                key_time to time
        )
    }
}
