/*
 * Adds a map marker for a waypoint and stores the marker with the waypoint in the activity's
 * waypoint list. It takes its waypoint and position from refs that RegisterWaypointLaunchAction
 * fills in before launching it. The marker colour comes from the same red, green and blue
 * preferences used for the route line.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.jvm.internal.Ref

/**
 * ウェイポイント登録
 */
internal class RegisterWaypointMarkerTask (
    private val waypointRef: Ref.ObjectRef<GPSWaypoint?>,
    private val positionRef: Ref.ObjectRef<LatLng?>,
    private val activity: GPSLogViewActivity
) {
    fun invoke() {
        // If the lookup found no waypoint, the position ref was never set, so nothing is drawn and
        // the list is unchanged.
        if (waypointRef.element != null
            && positionRef.element != null
        ) {
            // Each preference is cast to Int, so a stored value of another type throws here.
            // getRGBtoHUE turns the three values into a single float, which defaultMarker uses as
            // the hue of the pin.
            val red = AppPreferences["RouteRedColor"] as Int
            val green = AppPreferences["RouteGreenColor"] as Int
            val blue = AppPreferences["RouteBlueColor"] as Int

            // ウェイポイント処理
            activity.waypoints.add(
                WayPointData(
                    waypointRef.element!!,
                    activity.map.addMarker(
                        MarkerOptions()
                            .position(positionRef.element!!)
                            .title(waypointRef.element!!.name)
                            .snippet(waypointRef.element!!.description)
                            .icon(BitmapDescriptorFactory.defaultMarker(
                                getRGBtoHUE(red, green, blue)))
                    )
                )
            )
        }
    }
}
