package selrolio.com.routehistory.data

import java.io.Serializable

/**
 * Serializable only works if every field is serializable, so LocationData must stay Serializable.
 */
data class GPSWaypoint(
    var id:String,
    var waypoint_id:String,
    var location: LocationData,
    var name: String?,
    var description: String?):Serializable{
}
