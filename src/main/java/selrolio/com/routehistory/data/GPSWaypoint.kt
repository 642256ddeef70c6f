/*
 * Room entity for a named, described point, keyed by id and waypoint_id together.
 */
package selrolio.com.routehistory.data

import androidx.room.Entity
import java.io.Serializable

@Entity(tableName = "gps_waypoints", primaryKeys = ["id", "waypoint_id"])
data class GPSWaypoint(
    var id:String,
    var waypoint_id:String,
    var location: LocationData,
    var name: String?,
    var description: String?):Serializable{
}
