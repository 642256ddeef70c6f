/*
 * Pairs a GPS waypoint with the map marker drawn for it, which may be null.
 */
package selrolio.com.routehistory.global

import selrolio.com.routehistory.data.GPSWaypoint

import com.google.android.gms.maps.model.Marker

import java.io.Serializable

data class WayPointData(
    var waypoint:GPSWaypoint,
    var marker :Marker?,
) :Serializable
