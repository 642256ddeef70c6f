/*
 * Robolectric tests that seed the Room database through store, set AppPreferences keys, then open
 * GPSLogAllViewActivity or GPSLogJoin from the intent GPSLogListActivity starts. They check what
 * ends up on the GoogleMap, in the labels, in the started intents and in written files. Data and
 * preferences are written before the screen is built, and every map check waits for polylines or
 * markers to appear. Activities these screens start for a result are not run: their intents are
 * read from the shadow and answered with receiveResult where a file should then be removed.
 * tearDown calls resetAppState after each test.
 */
package selrolio.com.routehistory

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import selrolio.com.routehistory.Dialog.SelectTagDialog
import selrolio.com.routehistory.adapter.SelectLogJoinHolder
import selrolio.com.routehistory.adapter.SelectLogViewHolder
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.global.AppPreferences
import java.io.File
import java.util.Calendar

/**
 * All logs on one map (search, pick and colours, overlay, share) and joining logs, opened from the list.
 */
@RunWith(RobolectricTestRunner::class)
class AllViewJoinTest {
    /**
     * A getter, so the application is fetched again on every use rather than held in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! makes a null database instance fail at once with an exception.
     */
    private val dao get() = AppDatabase.getInstance(app)!!.gpsLogDao()

    @After
    fun tearDown() {
        resetAppState()
    }

    /**
     * Local time in March 2024 with seconds and milliseconds cleared, so equal arguments give
     * equal values: time(5, 23, 30) is 23:30:00.000 on the 5th.
     */
    private fun time(day: Int, hour: Int, minute: Int = 0): Long =
        Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, hour, minute, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    /** A log with one point a second, 100 m, and its tags. */
    private fun store(id: String, start: Long, lats: List<Double>, memo: String = "", tags: List<String> = listOf(), waypoint: Boolean = false, group: Int = 1) = io {
        // The end time and the last numeric argument are both lats.size * 1000, and the distance
        // is 100, so two logs of two points give the 200 m and 4000 ms totals the first test
        // expects.
        dao.insertAll(GPSLog(id, ArrayList(), start, start + lats.size * 1000L, 100f, group, id, lats.size * 1000L, memo))
        // Point i is i seconds after start at longitude 139.0 + i * 0.01, so a two-point log spans
        // longitudes 139.0 to 139.01.
        lats.forEachIndexed { i, lat -> dao.insertGPSLocation(GPSLocation(id, i, LocationData(10.0, lat, 139.0 + i * 0.01, start + i * 1000L))) }
        tags.forEach { dao.insertGPSTag(GPSTag(id, it, start)) }
        // The waypoint sits on the first point and is titled wp-<id>, which the marker and GPX
        // checks look for; it needs at least one latitude.
        if (waypoint) dao.insertGPSWaypoint(GPSWaypoint(id, "w1", LocationData(10.0, lats[0], 139.0, start), "wp-$id", "desc"))
    }

    /**
     * Returns the intent the list screen started in response to the action; if the action started
     * nothing this is null, and callers then fail on component!!.
     */
    private fun openFromList(open: (GPSLogListActivity) -> Unit): Intent {
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        open(list)
        return shadowOf(list).nextStartedActivity
    }

    private fun openAllView(): GPSLogAllViewActivity {
        val intent = openFromList { it.findViewById<View>(R.id.show_all_button).performClick() }
        // Checks the button's target, then builds the screen from that same intent so its extras
        // carry over.
        assertEquals(GPSLogAllViewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(GPSLogAllViewActivity::class.java, intent).setup().get()
    }

    /**
     * Blocks until getMapAsync hands over the map.
     */
    private fun mapOf(fragment: SupportMapFragment): GoogleMap {
        var map: GoogleMap? = null
        fragment.getMapAsync { map = it }
        waitUntil { map != null }
        return map!!
    }

    /** First latitude of each drawn line. */
    private fun lines(map: GoogleMap) = map.polylines.map { it.points.first().latitude }.toSet()

    /** Waits for the activity started with [code]; other starts recorded before it are skipped. */
    private fun startedFor(activity: Activity, code: Int): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        waitUntil(30000) {
            // Drains queued starts until one has the wanted request code or the queue is empty,
            // and waitUntil retries for up to 30 s; for example, a start with code 1000 queued
            // before the 1500 share start is discarded.
            while (started?.requestCode != code) started = shadowOf(activity).nextStartedActivityForResult ?: break
            started?.requestCode == code
        }
        return started!!
    }

    /**
     * Only for androidx dialogs; the tag dialog is a platform AlertDialog and is cast separately.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun allLogsAreDrawnInTheRouteColourWithTotalsWaypointsAndMapType() {
        // Set before the screen opens, so the logs are drawn without a search, unlike in the
        // search test.
        AppPreferences["AllViewAutoLoadFlag"] = true
        store("A", time(1, 10), listOf(35.0, 35.1), waypoint = true)
        store("B", time(2, 10), listOf(34.0, 34.2))
        val activity = openAllView()
        val map = mapOf(activity.mapFragment)
        waitUntil { map.polylines.size == 2 }

        assertEquals(setOf(35.0, 34.0), lines(map))
        assertTrue(map.polylines.all { it.points.size == 2 && it.color == LineColors.getLineColor(0) })
        val target = map.cameraPosition.target
        // The camera centres inside the points' bounds: latitudes 34.0 to 35.1 and longitudes
        // 139.0 to 139.01.
        assertTrue(target.latitude in 34.0..35.1 && target.longitude in 139.0..139.01)
        // 200 is 100 + 100 from the two logs, and 4000 is 2000 + 2000 ms.
        assertEquals(getDistanceString(200f), activity.findViewById<TextView>(R.id.distance_label).text.toString())
        assertEquals(getHHmmssString(4000), activity.findViewById<TextView>(R.id.time_label).text.toString())

        // One press of set_waypoint leaves the wp-A marker visible, and one press of
        // maptype_change gives the satellite type.
        activity.findViewById<View>(R.id.set_waypoint).performClick()
        assertTrue(map.markers.single { it.title == "wp-A" }.isVisible)
        activity.findViewById<View>(R.id.maptype_change).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
    }

    @Test
    fun partitionDrawsOnlyEveryNthPoint() {
        AppPreferences["AllViewAutoLoadFlag"] = true
        AppPreferences["ShowAllLogPartition"] = 3
        // Seven points, with index i at latitude 35.00 + i * 0.01, so indices 1 and 4 are 35.01
        // and 35.04.
        store("A", time(1, 10), (0..6).map { 35.0 + it * 0.01 })
        val map = mapOf(openAllView().mapFragment)
        waitUntil { map.polylines.size == 1 }
        // points no 1 and 4 (no % 3 == 1)
        assertEquals(listOf(35.01, 35.04), map.polylines.single().points.map { it.latitude })
    }

    @Test
    fun searchNarrowsByDateAndTagsThroughTheGivenQuery() {
        store("A", time(1, 10), listOf(35.0), tags = listOf("run"))
        store("B", time(5, 10), listOf(34.0))
        store("C", time(10, 10), listOf(33.0), tags = listOf("run"))
        // Also stores "run" as a tag record, besides the per-log tags.
        io { dao.insertTagInfo(TagInfo("run")) }
        val activity = openAllView()
        val map = mapOf(activity.mapFragment)
        // Runs pending main-thread work first, so the empty map is not just an early look.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, map.polylines.size) // without auto-load nothing is read until a search

        // A start of 2 March drops A (1 March) and keeps B (5th) and C (10th).
        activity.searchStart.text = "2024-3-2"
        activity.buttonSearch.performClick()
        waitUntil { lines(map) == setOf(34.0, 33.0) }

        activity.findViewById<View>(R.id.search_select_tag).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("edit_tag") as SelectTagDialog
        // Adds the tag to the dialog's selection directly; pressing OK copies it into
        // searchSelectedTags.
        dialog.selectedTags.add(TagInfo("run"))
        (dialog.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("run"), activity.searchSelectedTags.map { it.tagName })
        // The start date is still set, so of the two run-tagged logs only C (10th) passes; A falls
        // before the 2nd.
        activity.buttonSearch.performClick()
        waitUntil { lines(map) == setOf(33.0) }

        activity.buttonClear.performClick()
        assertEquals("", activity.searchStart.text.toString())
        assertTrue(activity.searchSelectedTags.isEmpty())
    }

    @Test
    fun searchTakesTheDaysToTheEndDays235959WithTheGroupAndWeekday() {
        // D is at noon on the 4th, B at 23:30 on the 5th, C at 00:30 on the 6th, and E at 08:00 on
        // the 5th in group 2.
        store("D", time(4, 12), listOf(36.0))
        store("B", time(5, 23, 30), listOf(34.0), memo = "2")
        store("C", time(6, 0, 30), listOf(33.0))
        store("E", time(5, 8), listOf(32.0), group = 2)
        val activity = openAllView()
        val map = mapOf(activity.mapFragment)
        // both bounds and the group (A, the first) hold together
        activity.searchStart.text = "2024-3-5"
        // With start and end both on the 5th, B at 23:30 is inside and C at 00:30 on the 6th is
        // out, so the end is taken to 23:59:59.
        activity.searchEnd.text = "2024-3-5"
        // Position 1 is group A (id 1), which leaves E out; with position 0 below, E is found
        // again.
        activity.findViewById<Spinner>(R.id.search_group).setSelection(1)
        activity.buttonSearch.performClick()
        waitUntil { lines(map) == setOf(34.0) }
        // 5 March 2024 is a Tuesday; a log with no points has no day and is left out
        store("N", time(5, 9), listOf())
        activity.findViewById<Spinner>(R.id.search_group).setSelection(0)
        // The position passed is Calendar.TUESDAY, so the spinner's entries line up with
        // Calendar's day numbers; the dates still limit the result to the 5th, giving B and E.
        activity.searchDayofweek.setSelection(Calendar.TUESDAY)
        activity.buttonSearch.performClick()
        waitUntil { lines(map) == setOf(34.0, 32.0) }
    }

    @Test
    fun pickedLogsAreDrawnInTheirColoursBehindThePremiumCheck() {
        store("A", time(1, 10), listOf(35.0))
        store("B", time(2, 10), listOf(34.0))
        val activity = openAllView()
        val map = mapOf(activity.mapFragment)
        waitUntil { activity.findViewById<Toolbar>(R.id.my_toolbar).menu.findItem(R.id.selectButton) != null }
        // The select button starts hidden and nothing is picked.
        assertFalse(activity.findViewById<Toolbar>(R.id.my_toolbar).menu.findItem(R.id.selectButton).isVisible)
        assertTrue(activity.selectGPSLogList.isEmpty())

        // Loads the pick list without passing the check, after which the menu item can be pressed.
        activity.updateList() // what the check guards
        shadowOf(activity).clickMenuItem(R.id.selectButton)
        val list = activity.logSelectView.findViewById<RecyclerView>(R.id.gps_log_list)
        waitUntil { list.childCount == 2 }
        val row = list.findViewHolderForAdapterPosition(0) as SelectLogViewHolder // B, newest first
        assertEquals(listOf(0, 0, 1), row.colorButton.run { listOf(paddingLeft, paddingRight, lineCount) })
        // One press moves B from colour index 0 to 1, which the drawn line then shows.
        row.colorButton.performClick()
        row.itemView.performClick()
        activity.logSelectView.findViewById<View>(R.id.show_button).performClick()
        waitUntil { lines(map) == setOf(34.0) }
        assertEquals(LineColors.getLineColor(1), map.polylines.single().color)

        // all_select and then none pick both logs and then no log, and each choice is applied only
        // when show is pressed.
        activity.logSelectView.findViewById<View>(R.id.all_select_button).performClick()
        activity.logSelectView.findViewById<View>(R.id.show_button).performClick()
        waitUntil { lines(map) == setOf(34.0, 35.0) }
        activity.logSelectView.findViewById<View>(R.id.none_button).performClick()
        activity.logSelectView.findViewById<View>(R.id.show_button).performClick()
        waitUntil { map.polylines.isEmpty() }
    }

    @Test
    fun addOpensTheLoggerWithTheShownLogs() {
        AppPreferences["AllViewAutoLoadFlag"] = true
        store("A", time(1, 10), listOf(35.0))
        store("B", time(2, 10), listOf(34.0))
        val activity = openAllView()
        val map = mapOf(activity.mapFragment)
        waitUntil { map.polylines.size == 2 }
        // The add item starts the logger for a result with request code 1000, passing the ids of
        // all drawn logs.
        shadowOf(activity).clickMenuItem(R.id.addButton)
        val intent = startedFor(activity, 1000).intent
        assertEquals(GPSLoggerActivity::class.java.name, intent.component!!.className)
        assertEquals(setOf("A", "B"), (intent.getSerializableExtra(GPSLogAllViewActivity.EXTRA_DATA_OLDLOGIDLIST) as ArrayList<*>).toSet())
    }

    @Test
    fun shareSendsTheMapSnapshotAndRemovesItOnReturn() {
        AppPreferences["AllViewAutoLoadFlag"] = true
        store("A", time(1, 10), listOf(35.0, 35.1))
        val activity = openAllView()
        val map = mapOf(activity.mapFragment)
        waitUntil { map.polylines.size == 1 }
        shadowOf(activity).clickMenuItem(R.id.shareButton)
        // Item 0 of the share dialog sends the snapshot; the chooser started with code 1500 wraps
        // the send intent in EXTRA_INTENT.
        latestDialog().listView.performItemClick(null, 0, 0)
        val started = startedFor(activity, 1500)
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream is share.jpg in filesDir, exposed through the app's FileProvider, and it is
        // deleted once the chooser returns RESULT_OK.
        assertEquals("content://selrolio.com.routehistory.fileprovider/files/share.jpg", uri.toString())
        val file = File(activity.filesDir, "share.jpg")
        assertTrue(file.length() > 0)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertFalse(file.exists())
    }

    @Test
    fun joinWritesThePickedLogsInOrderForACredit() {
        store("A", time(1, 10), listOf(35.0, 35.1), waypoint = true)
        store("B", time(2, 10), listOf(34.0))
        store("C", time(3, 10), listOf(33.0, 33.1))
        val intent = openFromList { shadowOf(it).clickMenuItem(R.id.menu_join) }
        val join = Robolectric.buildActivity(GPSLogJoin::class.java, intent).setup().get()
        val map = mapOf(join.mapFragment)
        val list = join.findViewById<RecyclerView>(R.id.gps_log_list)
        // Rows run newest first, so position 0 is C and position 2 is A.
        waitUntil { list.childCount == 3 } // C, B, A

        val rowA = list.findViewHolderForAdapterPosition(2) as SelectLogJoinHolder
        val rowC = list.findViewHolderForAdapterPosition(0) as SelectLogJoinHolder
        // Tapping A and then C numbers them 1 and 2, the order in which they are joined.
        rowA.itemView.performClick()
        rowC.itemView.performClick()
        assertEquals("1", rowA.select_number.text.toString())
        assertEquals("2", rowC.select_number.text.toString())

        join.findViewById<View>(R.id.preview_button).performClick()
        waitUntil { map.polylines.size == 1 }
        // The preview is one line, A's points and then C's, since B is not picked; the flat
        // markers are the first point of A and the last of C.
        assertEquals(listOf(35.0, 35.1, 33.0, 33.1), map.polylines.single().points.map { it.latitude })
        val pins = map.markers.filter { it.isFlat }.map { it.position.latitude }
        assertEquals(listOf(35.0, 33.1), pins)
        assertTrue(map.markers.any { it.title == "wp-A" })

        // no premium add-on and no credit: the rewarded ad is offered, and there is none
        join.findViewById<View>(R.id.join_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.rewardedAd_not_loaded_message),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestDialog().dismiss()

        // With one join credit, the join offers formats instead, item 0 being GPX, started with
        // request code 2000.
        AppPreferences["LogJoinItem"] = 1
        join.findViewById<View>(R.id.join_button).performClick()
        waitUntil { latestDialog().isShowing && latestDialog().listView != null }
        latestDialog().listView.performItemClick(null, 0, 0) // GPX
        val started = startedFor(join, 2000)
        waitUntil { !join.isNowJoining }
        // The file is named after the first picked log's start time, which is A's here.
        val file = File(join.filesDir, "LogJoin" + getDateTime(time(1, 10), "yyyyMMdd-HHmmss") + ".gpx")
        val gpx = file.readText()
        // Track points keep the picked order, and A's waypoint is written as a wpt.
        assertEquals(listOf("35.0", "35.1", "33.0", "33.1"), Regex("<trkpt lat=\"([^\"]+)\"").findAll(gpx).map { it.groupValues[1] }.toList())
        assertTrue(gpx.contains("<wpt lat=\"35.0\"") && gpx.contains("<name>wp-A</name>"))
        // The credit is used up.
        assertEquals(0, AppPreferences["LogJoinItem"])
        // Returning RESULT_OK from the started activity deletes the joined file.
        shadowOf(join).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertFalse(file.exists())
    }
}
