/*
 * Exercises recording through the live logger screen and its background service under Robolectric.
 * Tests start the service as the app does, open GPSLoggerActivity, feed fixes with gps.fix(), and
 * read results from LocationManagerService members reached through its class name and from the
 * database. Other tests open the logger with intent extras that trace one old log, overlay several
 * logs, or append to an existing one, and check what is drawn or stored. Service state and
 * preferences are shared between tests, so tearDown resets the app after each one. The local
 * waitUntil advances the main looper a frame at a time, so layout and posted work can run between
 * checks.
 */
package selrolio.com.routehistory

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.global.AppPreferences
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getInstance(context)!!
    private val gps = Gps(context)

    @After
    fun tearDown() = resetAppState()

    /**
     * Polls against a 10 s wall-clock limit; each round advances the looper by 16 ms of virtual
     * time, checks the condition, then sleeps 20 ms of real time so background work can progress.
     */
    private fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // a frame's worth of clock, so the layout passes the screen waits for take place
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    /** Starts the service as the activity's start command does, binds it, then opens the logger. */
    private fun open(intent: Intent = Intent(context, GPSLoggerActivity::class.java)): ActivityController<GPSLoggerActivity> {
        startLoggerService(context)
        val controller = Robolectric.buildActivity(GPSLoggerActivity::class.java, intent).setup()
        // Drains work posted during setup so the returned activity has settled.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun GPSLoggerActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun GPSLoggerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Reads the text of notification id 1 under the android.text extra, which is
     * Notification.EXTRA_TEXT; yields null when no such notification is posted.
     */
    private fun notificationText(): String? = shadowOf(context.getSystemService(NotificationManager::class.java))
        .getNotification(1)?.extras?.getCharSequence("android.text")?.toString()

    /**
     * Points step 1e-5° of latitude (about 1.1 m) and 1 ms apart from time 1000, and all of them
     * are inserted in one transaction; with withSize false no size row is written.
     */
    private fun storeLog(id: String, count: Int, withSize: Boolean = true) = io {
        db.gpsLogDao().insertAll(GPSLog(id, ArrayList(), 1000, 2000, 500f, 1, "old", 1000, ""))
        db.runInTransaction {
            for (no in 0 until count) db.gpsLogDao().insertGPSLocation(GPSLocation(id, no, LocationData(0.0, 34.0 + no * 1e-5, 135.0, 1000L + no)))
        }
        if (withSize) db.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(id, count, count - 1))
    }

    @Test
    fun recordNewTrackFromTheListAddButton() {
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.add_button).performClick()
        // The add button must start the logger activity.
        assertEquals(GPSLoggerActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        val activity = open().get()
        gps.fix()
        activity.click(R.id.StartButton)
        // Read right after Start, when the service holds the id of the current recording.
        val id = LocationManagerService.nowRecordingUUID
        assertEquals(activity.getString(R.string.pause), activity.text(R.id.StartButton))
        assertEquals(activity.getString(R.string.notification_recording), notificationText())
        gps.fix(); gps.fix()
        // The three fixes so far give a three-point line.
        waitUntil { activity.map.polylines.firstOrNull()?.points?.size == 3 }
        assertTrue(activity.text(R.id.distance_label).isNotEmpty())
        assertEquals("00:00:10", activity.text(R.id.time_label))
        assertTrue(activity.text(R.id.gps_accuracy).endsWith("5.0"))

        // a fix worse than the setting (50 m) is not recorded, and the screen says so
        gps.fix(accuracy = 200f)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gps_error_message).visibility)
        assertEquals(3, LocationManagerService.locationList.size)

        // pause with confirmation: fixes are not recorded; resume
        activity.click(R.id.StartButton); confirm()
        assertEquals(activity.getString(R.string.resume), activity.text(R.id.StartButton))
        assertEquals(activity.getString(R.string.notification_pause), notificationText())
        gps.fix()
        // While paused, the fix adds nothing, so the list still holds three points.
        assertEquals(3, LocationManagerService.locationList.size)
        // Resuming needs no confirmation.
        activity.click(R.id.StartButton)
        assertEquals(LoggingState.start, LocationManagerService.loggingState)
        gps.fix()

        activity.click(R.id.EndButton); confirm()
        assertEquals(activity.getString(R.string.start), activity.text(R.id.StartButton))
        // The fix after resuming makes four points, numbered 0..3, and all four are stored.
        waitUntil { io { db.gpsLogDao().getGPSLocationsMaxNoById(id) } == 3 }
        val log = io { db.gpsLogDao().getByIdFormatGPSLogOnGPSLocation(id) }
        assertTrue(log.distance > 400f)
        assertEquals(4, io { db.gpsLogDao().getGPSLocationByIdLimitOffset(id, 3000, 0) }.size)
        assertEquals(LoggingState.stop, LocationManagerService.loggingState)
    }

    @Test
    fun mapControlsTypeHideAndFollow() {
        val activity = open().get()
        val map = activity.map
        activity.click(R.id.maptype_change)
        // The new type is written to the MapType preference and is no longer normal.
        assertEquals(map.mapType, AppPreferences["MapType"])
        assertNotEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
        activity.click(R.id.hide_button)
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.StartButton).visibility)
        activity.click(R.id.hide_button)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.EndButton).visibility)

        // While following, a fix recentres the camera; a user gesture stops that, and after 11 s
        // of advanced clock the next fix recentres it again.
        gps.fix()
        assertEquals(gps.lat, map.cameraPosition.target.latitude, 1e-9)
        map.gestureMoveTo(LatLng(10.0, 10.0))
        gps.fix()
        assertEquals(10.0, map.cameraPosition.target.latitude, 1e-9)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11)); shadowOf(Looper.getMainLooper()).idle()
        gps.fix()
        assertEquals(gps.lat, map.cameraPosition.target.latitude, 1e-9)
    }

    @Test
    fun waypointIsRegisteredEditedAndDeleted() {
        val activity = open().get()
        gps.fix()
        activity.click(R.id.StartButton)
        val id = LocationManagerService.nowRecordingUUID
        activity.click(R.id.set_waypoint)
        shadowOf(Looper.getMainLooper()).idle()
        // Both dialogs are fragments found by tag; the register dialog's positive button saves a
        // waypoint for the current recording.
        val register = activity.supportFragmentManager.findFragmentByTag("register_waypoint") as DialogFragment
        (register.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.waypoints.size == 1 }
        assertEquals(1, io { db.gpsLogDao().getWaypointsById(id) }.size)
        val marker = activity.waypoints[0].marker!!
        assertTrue(marker in activity.map.markers)

        // Clicking the marker and then its info window opens the edit dialog, whose neutral button
        // deletes the waypoint and its marker.
        activity.map.clickMarker(marker)
        activity.map.clickInfoWindow()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = activity.supportFragmentManager.findFragmentByTag("edit_waypoint") as DialogFragment
        (edit.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { io { db.gpsLogDao().getWaypointsById(id) }.isEmpty() }
        assertFalse(marker in activity.map.markers)
    }

    @Test
    fun traceOldLogDrawsItWholeInOldRouteColours() {
        // 3100 points, more than the 3000-row limit used in queries in this file, must still come
        // out as one polyline.
        storeLog("old-1", 3100)
        io { db.gpsLogDao().insertGPSWaypoint(GPSWaypoint("old-1", "w1", LocationData(0.0, 34.0, 135.0, 1000), "wp", "")) }
        val activity = open(Intent(context, GPSLoggerActivity::class.java).putExtra("selrolio.com.routehistory.oldlogid", "old-1")).get()
        waitUntil { activity.map.polylines.isNotEmpty() && activity.map.markers.any { it.title == "wp" } }
        val line = activity.map.polylines.first()
        assertEquals(3100, line.points.size)
        // The colour is assembled from the four preferences, alpha first as Color.argb takes it.
        assertEquals(android.graphics.Color.argb(AppPreferences["OldRouteAlphaColor"] as Int, AppPreferences["OldRouteRedColor"] as Int,
            AppPreferences["OldRouteGreenColor"] as Int, AppPreferences["OldRouteBlueColor"] as Int), line.color)
    }

    @Test
    fun overlayManyLogsOnePolylineEachThinned() {
        storeLog("a", 10); storeLog("b", 20)
        // Partition 2 keeps every second point, so 10 and 20 stored points are drawn as 5 and 10.
        AppPreferences["ShowAllLogPartition"] = 2
        val intent = Intent(context, GPSLoggerActivity::class.java)
            .putStringArrayListExtra("selrolio.com.routehistory.oldlogsid", arrayListOf("a", "b"))
        val activity = open(intent).get()
        waitUntil { activity.map.polylines.size == 2 }
        assertEquals(listOf(5, 10), activity.map.polylines.map { it.points.size })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_progressBar).visibility)
    }

    @Test
    fun appendToALongLogContinuesItsIdAndPoints() {
        storeLog("long", 3001)
        val activity = open(Intent(context, GPSLoggerActivity::class.java).putExtra("selrolio.com.routehistory.addlogid", "long")).get()
        // Opening in append mode sets result code 1250 right away, before loading ends.
        assertEquals(1250, shadowOf(activity).resultCode)
        waitUntil { activity.addLogLoadingFinished && activity.map.polylines.isNotEmpty() }
        // All 3001 stored points are loaded into the service's list before recording resumes.
        assertEquals(3001, LocationManagerService.locationList.size)
        gps.fix()
        // In this mode Start asks for confirmation.
        activity.click(R.id.StartButton); confirm()
        assertEquals("long", LocationManagerService.nowRecordingUUID)
        gps.fix(); gps.fix()
        activity.click(R.id.EndButton); confirm()
        // Numbering continues after 3000: the highest number becomes 3002 and the size row 3003.
        waitUntil { io { db.gpsLogDao().getGPSLocationsMaxNoById("long") } == 3002 }
        assertEquals(3003, io { db.gpsLogDao().getGPSLocationsSizeById("long") })
        assertTrue(io { db.gpsLogDao().getByIdFormatGPSLogOnGPSLocation("long") }.distance > 500f)
    }

    @Test
    fun leavingWhileRecordingAsksFinishesAndKeepsTheLastPosition() {
        val controller = open()
        val activity = controller.get()
        gps.fix()
        activity.click(R.id.StartButton)
        val id = LocationManagerService.nowRecordingUUID
        gps.fix()
        // Back while recording only asks; the activity finishes after the answer is confirmed.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        confirm()
        assertTrue(activity.isFinishing)
        assertEquals(LoggingState.stop, LocationManagerService.loggingState)
        // Confirming also stops the service.
        assertEquals(LocationManagerService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
        waitUntil { io { db.gpsLogDao().getGPSLocationsMaxNoById(id) } == 1 }
        controller.destroy()
        // After the activity is destroyed, the last latitude is stored as a string in preferences.
        assertEquals(gps.lat.toString(), AppPreferences["LastLocationLatitude"])
        // a service that was only bound, never started, ends without a recording or a share to stop
        Robolectric.buildService(LocationManagerService::class.java).create().bind().unbind().destroy()
    }

    @Test
    fun filterDropsStaleAndInaccurateFixesUnlessTheLimitIsInfinite() {
        fun fixAt(accuracy: Float, time: Long) = Location(LocationManager.GPS_PROVIDER).also { it.accuracy = accuracy; it.time = time }
        val now = System.currentTimeMillis()
        val service = Robolectric.buildService(LocationManagerService::class.java).create().get()
        // The 50 m limit is inclusive, so 50 passes and 51 fails; a fix 11 s older than now fails
        // even at 5 m.
        assertTrue(service.addLocationFilter(fixAt(50f, now)))
        assertFalse(service.addLocationFilter(fixAt(51f, now)))
        assertFalse(service.addLocationFilter(fixAt(5f, now - 11000)))
        // The infinite value is written before a second service is built, and that service accepts
        // a 5000 m fix.
        AppPreferences["MaxHorizontalAccuracy"] = service.infiniteHorizontalAccuracy
        val unlimited = Robolectric.buildService(LocationManagerService::class.java).create().get()
        assertTrue(unlimited.addLocationFilter(fixAt(5000f, now)))
    }
}
