/*
 * Bundles a GPS waypoint with its optional map marker and the marker's hue into one mutable,
 * serializable record.
 */
package selrolio.com.routehistory.global

import selrolio.com.routehistory.data.GPSWaypoint
import com.google.android.gms.maps.model.Marker
import java.io.Serializable

data class WayPointDataAllView(
    var waypoint: GPSWaypoint,
    var marker: Marker?,
    var colorHUE: Float,
) : Serializable
