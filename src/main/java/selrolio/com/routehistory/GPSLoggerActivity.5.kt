package selrolio.com.routehistory

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.AllViewGPSLog
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.functions.checkNowRecording
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback, RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener {

    private val handler = Handler()
    companion object {
        fun getAppRequestCode(): Int {
            return appRequestCode
        }
    }

    private var notificationBuilder: NotificationCompat.Builder? = null

    protected lateinit var map: GoogleMap

    /**
     * Set by blockingZoom and cleared by blockingZoomTimer.
     */
    private var isBlockingAutoCenter : Boolean = false
    private var waypoints = ArrayList<WayPointData>()//registered way points
    private var oldWaypoints = ArrayList<WayPointData>()

    private var polyline: Polyline? = null//registered locations
    private var oldPolyline: Polyline? = null
    private var oldPolylines = ArrayList<Polyline>()//old registered locations

    private var oldLogLocationData = ArrayList<LocationData>()
    private var oldLogLocationDataList = ArrayList<AllViewGPSLog>()//log file(for all view)

    private var oldLogLoadingFinished = false//old log file loading finished
    private var addLogLoadingFinished = false//additional log file loading finished

    /**
     * Runs 10 seconds after the latest blockingZoom call and lets auto-centering resume.
     */
    private val blockingZoomTimer = Runnable {
        isBlockingAutoCenter = false
    }

    lateinit var notificationManager: NotificationManager

    /**
     * Draw polyline
     * If there is no points, no addition.
     * If there are only one point, no line added.
     * If polyline exists, update additional point.
     * If not, (re)draw polyline
     */
    private fun addPolyline() {

        // Calls made before the map is assigned draw nothing, and nothing is queued for later.
        if (!::map.isInitialized) {
            return
        }

        val list = LocationManagerService.getLocationList()
        if (list.isEmpty()) {
            return
        }

        // Only the newest location is appended, so the line stays in step only if this runs once
        // for each new location.
        if (polyline != null) {
            val lastPoint = list.last()
            val all = LatLng(lastPoint.location.latitude, lastPoint.location.longitude)
            val points = polyline!!.getPoints()
            points.add(all)
            polyline!!.setPoints(points)
        } else {
            // A single point draws nothing and leaves polyline null, so a later call rebuilds from
            // the whole list.
            if (list.size > 1) {
                // These preference values must be stored as Int and Float, or the casts throw.
                val allAlpha = AppPreferences.get("RouteAlphaColor") as Int
                val allRed = AppPreferences.get("RouteRedColor") as Int
                val allGreen = AppPreferences.get("RouteGreenColor") as Int
                val allBlue = AppPreferences.get("RouteBlueColor") as Int
                val width = AppPreferences.get("RouteWidth") as Float

                // Non-geodesic, so each segment is a straight line on the map projection.
                var root = map.addPolyline(
                    PolylineOptions().width(width).color(Color.argb(allAlpha, allRed, allGreen, allBlue))
                        .geodesic(false)
                )
                val points = root.getPoints()
                for (i in 0..(list.size - 1)) {
                    val all = LatLng(list[i].location.latitude, list[i].location.longitude)
                    points.add(all)
                }
                polyline = root
                polyline!!.setPoints(points)
            }
        }
    }

    /**
     * Draw oldPolyline
     */
    private fun addOldPolyline() {
        // Nothing is drawn until the old log has finished loading.
        if (::map.isInitialized && oldLogLoadingFinished) {
            val allAlpha = AppPreferences.get("OldRouteAlphaColor") as Int
            val allRed = AppPreferences.get("OldRouteRedColor") as Int
            val allGreen = AppPreferences.get("OldRouteGreenColor") as Int
            val allBlue = AppPreferences.get("OldRouteBlueColor") as Int
            val width = AppPreferences.get("OldRouteWidth") as Float
            val color = Color.argb(allAlpha, allRed, allGreen, allBlue)
            if (oldLogLocationData.size > 0) {
                oldPolyline = map.addPolyline(
                    PolylineOptions().width(width).color(color)
                        .geodesic(false)
                )
                val poinsts = oldPolyline?.getPoints()
                for (j in 0..(oldLogLocationData.size - 1)) {
                    val one = LatLng(oldLogLocationData[j].latitude, oldLogLocationData[j].longitude)
                    poinsts!!.add(one)
                }
                oldPolyline?.setPoints(poinsts!!)
            }
            // Each log gets its own polyline so separate logs are not joined by a line.
            if (oldLogLocationDataList.size > 0) {
                for (log in oldLogLocationDataList) {
                    oldPolylines.add(
                        map.addPolyline(
                            PolylineOptions().width(width).color(color)
                                .geodesic(false)
                        )
                    )
                    val points = oldPolylines.last().getPoints()
                    for (i in 0..(log.locations.size - 1)) {
                        val all = LatLng(log.locations[i].latitude, log.locations[i].longitude)
                        points.add(all)
                    }
                    oldPolylines.last().setPoints(points)
                }
            }
        }
    }

    /**
     * Draw way points.
     */
    private fun addWaypoints() {
        if (!::map.isInitialized) {
            return
        }
        if (oldLogLoadingFinished) {
            // Old waypoints take the old route colour so their markers match the old line.
            val red = AppPreferences.get("OldRouteRedColor") as Int
            val green = AppPreferences.get("OldRouteGreenColor") as Int
            val blue = AppPreferences.get("OldRouteBlueColor") as Int
            // The null check gives each waypoint one marker however often this runs.
            oldWaypoints.forEach {
                if (it.marker == null) {
                    it.marker = map.addMarker(MarkerOptions()
                        .position(LatLng(it.waypoint.location.latitude, it.waypoint.location.longitude))
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .icon(BitmapDescriptorFactory.defaultMarker(getRGBtoHUE(red, green, blue))))
                }
            }
        }
        // Current waypoints are drawn once the additional log has loaded, or at any time while
        // recording.
        if (addLogLoadingFinished || checkNowRecording()) {
            val allRed = AppPreferences.get("RouteRedColor") as Int
            val allGreen = AppPreferences.get("RouteGreenColor") as Int
            val allBlue = AppPreferences.get("RouteBlueColor") as Int
            waypoints.forEach {
                if (it.marker == null) {
                    it.marker = map.addMarker(MarkerOptions()
                        .position(LatLng(it.waypoint.location.latitude, it.waypoint.location.longitude))
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .icon(BitmapDescriptorFactory.defaultMarker(getRGBtoHUE(allRed, allGreen, allBlue))))
                }
            }
        }
    }

    private fun getMyActivityNotificationBuilder(text: String): androidx.core.app.NotificationCompat.Builder {

        val channelId =
            "channelRouteHistory"

        val title = getText(R.string.notification_message)
        val notificationIntent = Intent(this, GPSLoggerActivity::class.java)

        // Tapping the notification brings this activity back to the front.
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            notificationIntent, PendingIntent.FLAG_MUTABLE
        )

        val builder = androidx.core.app.NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_stat)
            .setContentIntent(pendingIntent)

        return builder

    }

    private fun updateMyActivityNotificationText(text: String) {
        // Until a builder has been assigned, text updates are dropped.
        if (notificationBuilder != null) {
            notificationBuilder!!.setContentText(text)
            // Reusing id 1 replaces the shown notification instead of posting a new one on each
            // update.
            notificationManager.notify(1, notificationBuilder!!.build())
        }
    }

    private fun blockingZoom() {
        isBlockingAutoCenter = true
        // Clearing any pending timer first makes each call restart the full 10 seconds; without it
        // an earlier timer could end the block too soon.
        handler.removeCallbacks(blockingZoomTimer)
        handler.postDelayed(blockingZoomTimer, 10000)//10 sec
    }

}
