/*
 * Drives the saved-log screen end to end under Robolectric. Each test seeds the database through
 * storeLog and opens the log from the list screen the way a row tap would. It then waits until the
 * log, the layout listener and the route polyline are all ready, works the screen's buttons,
 * dialogs and map, and checks both the views and the stored rows. The seeded points are evenly
 * spaced, so expected labels such as distances, durations and dates follow from the point count.
 * Reflection helpers replay what listeners behind the premium check would do, and tearDown resets
 * shared app state after every test so preferences and rows do not carry over.
 */
package selrolio.com.routehistory

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.AppPreferences

@RunWith(RobolectricTestRunner::class)
class LogViewTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Evaluated on each access, so every use goes through AppDatabase.getInstance instead of
     * holding a reference; the !! fails the test at once if no instance comes back.
     */
    private val dao get() = AppDatabase.getInstance(context)!!.gpsLogDao()
    /**
     * Base time in epoch milliseconds for every seeded log; point i is stamped t0 + i × 10 s, and
     * expected dates and clocks are derived from it.
     */
    private val t0 = 1_700_000_000_000L

    @After
    fun tearDown() {
        resetAppState()
    }

    /** n points going north 0.001° (~111 m) apart, 10 s apart, altitude = index */
    private fun storeLog(id: String, n: Int, title: String? = "Walk", groupId: Int = 1) = io {
        val points = (0 until n).map { LocationData(it.toDouble(), 35.0 + it * 0.001, 139.0, t0 + it * 10_000L) }
        // The summary row takes figures derived from n: end date t0 + (n-1) × 10 s, distance 111.2
        // m per step and duration (n-1) × 10 s. For n = 3005 that is 334044.8 m and 30040 s, which
        // the screen shows as 334.04km and 08:20:40.
        dao.insertAll(GPSLog(id, ArrayList(), t0, t0 + (n - 1) * 10_000L, 111.2f * (n - 1), groupId, title, (n - 1) * 10_000L, "memo"))
        // Each point is numbered by its index, so numbers run 0..n-1 without gaps.
        points.forEachIndexed { i, p -> dao.insertGPSLocation(GPSLocation(id, i, p)) }
        // The size row holds the count n and the highest number n-1.
        dao.insertGPSLocationsSize(GPSLocationsSize(id, n, n - 1))
    }

    /** the list's row tap, then the started log view, loaded and drawn */
    private fun openFromList(id: String): GPSLogViewActivity {
        // A new list activity is built on each call, so its rows reflect whatever the database
        // holds at that moment.
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.gps_log_list)
        // Both the loaded data and at least one bound row are needed before a child view can be
        // clicked.
        waitUntil { list.list.any { it.id == id } && rows.childCount > 0 }
        // The data index doubles as the child index, so the wanted row has to be among the
        // laid-out children; the logs seeded in these tests are few.
        rows.getChildAt(list.list.indexOfFirst { it.id == id }).performClick()
        val intent = shadowOf(list).nextStartedActivity
        // The row tap must start an intent that carries the log id under this extra key, and that
        // same intent then builds the view activity.
        assertEquals(id, intent.getStringExtra("selrolio.com.routehistory.id"))
        // visible() attaches the window, so layout passes run and the global layout listener can
        // fire.
        val activity = Robolectric.buildActivity(GPSLogViewActivity::class.java, intent).setup().visible().get()
        // Waits for the load flag, the layout-listener flag and a drawn polyline together, so the
        // assertions that follow never see a half-built screen.
        waitUntil { activity.isGpsLogLoad && activity.isRunGlobalLayoutListener && map(activity).polylines.isNotEmpty() }
        return activity
    }

    /**
     * Writes a private int field by name through reflection; a renamed field throws
     * NoSuchFieldException and a field of another type makes setInt throw, so the test fails
     * loudly.
     */
    private fun setField(activity: GPSLogViewActivity, name: String, value: Int) =
        GPSLogViewActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(activity, value)

    /** what the premium-only seek bar listener does */
    private fun seekTo(activity: GPSLogViewActivity, progress: Int) {
        activity.locationSeekBar.progress = progress
        // The private position is written before playBack runs, so the redraw uses the new index.
        setField(activity, "playbackCurrentPosition", progress)
        activity.playBack()
    }

    /** what the premium-only two-thumb listener does */
    private fun moveThumbs(activity: GPSLogViewActivity) {
        // Thumb 0 is the section start and thumb 1 its end; both are copied before the route and
        // the start and goal markers are redrawn.
        setField(activity, "logEditStartPosition", activity.twoPointLocationSlider.getThumb(0).value)
        setField(activity, "logEditEndPosition", activity.twoPointLocationSlider.getThumb(1).value)
        activity.setPolyline(); activity.setStartGoalMarker()
    }

    private fun map(activity: GPSLogViewActivity): GoogleMap = activity.map

    /**
     * Only markers still on the map and visible count, so removed or hidden ones are left out.
     */
    private fun visibleMarkers(activity: GPSLogViewActivity) = map(activity).markers.filter { it.isOnMap && it.isVisible }

    /**
     * The framework AlertDialog and the AppCompat one are separate classes, so each helper casts
     * to the kind a given screen shows; the wrong cast throws ClassCastException.
     */
    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun latestCompatDialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun viewShowsRouteMarkersDetailsAndAllPagesOfALongLog() {
        // 3005 points is more than the 3000-row limit passed to the location page query later in
        // this file, so loading the whole route takes more than one page.
        storeLog("long", 3005)
        val activity = openFromList("long")
        val route = map(activity).polylines.filter { it.isVisible }
        // The route may be split across several polylines; only their total has to equal every
        // stored point.
        assertEquals(3005, route.sumOf { it.points.size })
        val titles = visibleMarkers(activity).map { it.position }
        assertTrue(titles.contains(LatLng(35.0, 139.0)))
        // The goal sits at the last point, 35 + 3004 × 0.001 ≈ 38.004, compared within 1e-9
        // because the sum is floating point.
        assertTrue(titles.any { Math.abs(it.latitude - (35.0 + 3004 * 0.001)) < 1e-9 })
        assertEquals("Walk", activity.findViewById<TextView>(R.id.my_toolbar_title).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.start_date).text.endsWith(getDateTime(t0)))
        assertTrue(activity.findViewById<TextView>(R.id.distance).text.endsWith("334.04km"))
        assertTrue(activity.findViewById<TextView>(R.id.time).text.endsWith("08:20:40"))
        // the camera is fitted to the route
        val target = map(activity).cameraPosition.target
        // The midpoint latitude is 35 + 1.502 = 36.502; the 0.05 tolerance leaves room for how the
        // map fits the route's bounds.
        assertEquals(35.0 + 3004 * 0.001 / 2, target.latitude, 0.05)
    }

    @Test
    fun titleMemoAndGroupAreSavedAndTheListFollows() {
        storeLog("e", 3)
        val activity = openFromList("e")
        val title = activity.findViewById<EditText>(R.id.title_edit)
        val memo = activity.findViewById<EditText>(R.id.memo_edit)
        // Each field is committed by moving focus away from it after its text is set; the test
        // then waits for the stored row to change.
        title.requestFocus(); title.setText("Evening run"); memo.requestFocus()
        memo.setText("windy"); activity.findViewById<View>(R.id.log_detail).requestFocus()
        waitUntil { io { dao.getById("e") }!!.let { it.title == "Evening run" && it.memo == "windy" } }
        assertEquals("Evening run", activity.findViewById<TextView>(R.id.my_toolbar_title).text.toString())
        // an empty title falls back to the start date
        title.requestFocus(); title.setText(""); memo.requestFocus()
        // An emptied title is stored as null, not as an empty string.
        waitUntil { io { dao.getById("e") }!!.title == null }
        assertEquals(getDateTime(t0), activity.findViewById<TextView>(R.id.my_toolbar_title).text.toString())
        // Spinner position 2 is expected to store group 3, one above the position.
        activity.findViewById<Spinner>(R.id.group_edit).setSelection(2)
        waitUntil { io { dao.getById("e") }!!.groupID == 3 }
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        // A fresh list activity must show the same memo and group, the group being read through
        // forSortGroupID.
        waitUntil { list.list.any { it.id == "e" && it.memo == "windy" && it.groupID() == 3 } }
    }

    private fun selrolio.com.routehistory.adapter.GPSLogListData.groupID() = forSortGroupID

    /**
     * Sorted, so the comparison does not depend on the order in which the activity keeps its tags.
     */
    private fun tagNames(activity: GPSLogViewActivity) = activity.tags.map { it.tagName }.sorted()

    @Test
    fun tagDialogAddsPicksAndDeletesTags() {
        storeLog("aa", 3)
        storeLog("bb", 3)
        // Log bb carries both sea and seaside, so the deletion below can show that removing sea
        // leaves seaside even though its name contains sea.
        io { dao.insertTagInfo(TagInfo("hill")); dao.insertTagInfo(TagInfo("sea")); dao.insertGPSTag(GPSTag("bb", "sea", 1)) }
        io { dao.insertTagInfo(TagInfo("seaside")); dao.insertGPSTag(GPSTag("bb", "seaside", 1)) }
        val activity = openFromList("aa")
        activity.findViewById<Button>(R.id.tags_edit_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = latestDialog()
        val name = dialog.findViewById<EditText>(R.id.edit_tag_name)
        // a new name is a new tag, even inside an existing one's name ("ill" in "hill")
        name.setText("ill"); dialog.findViewById<Button>(R.id.tag_add_button).performClick()
        // The new tag is linked to aa at once, so aa's tag list becomes exactly [ill].
        waitUntil { io { dao.getGPSLogTagsByLogId("aa") }.map { it.tagName } == listOf("ill") }
        // a press on a picked tag that the list is rebinding (as after each change) is ignored; a long press takes it off the log
        val picked = dialog.findViewById<RecyclerView>(R.id.selected_tag_list)
        waitUntil { picked.childCount == 1 }
        picked.adapter!!.notifyDataSetChanged()
        picked.getChildAt(0).performLongClick()
        // After notifyDataSetChanged the held row has no adapter position, so that long press
        // changes nothing; once the row is rebound it is fetched again by position.
        waitUntil { picked.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("ill"), io { dao.getGPSLogTagsByLogId("aa") }.map { it.tagName })
        picked.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        waitUntil { io { dao.getGPSLogTagsByLogId("aa") }.isEmpty() }
        name.setText("river"); dialog.findViewById<Button>(R.id.tag_add_button).performClick()
        waitUntil { io { dao.getGPSLogTagsByLogId("aa") }.map { it.tagName } == listOf("river") }
        // an existing tag is picked from the list of all tags
        val all = dialog.findViewById<RecyclerView>(R.id.tag_list)
        // Five tags exist by now: hill, sea and seaside seeded above, ill and river added in this
        // test.
        waitUntil { all.childCount == 5 }
        (0 until all.childCount).map { all.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tag_name).text == "hill" }.performClick()
        // Tapping hill adds it beside river, giving two tags on aa.
        waitUntil { io { dao.getGPSLogTagsByLogId("aa") }.size == 2 }
        // deleting a tag asks first, then removes it, and no longer tag holding its name, from every log
        (0 until all.childCount).map { all.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tag_name).text == "sea" }.performLongClick()
        // The question is a separate dialog, and its positive button carries out the delete.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { io { dao.getTagInfoAll() }.none { it.tagName == "sea" } }
        assertEquals(listOf("seaside"), io { dao.getGPSLogTagsByLogId("bb") }.map { it.tagName })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the tag dialog's positive button, the activity's own tag list must match the two
        // stored tags.
        waitUntil { tagNames(activity) == listOf("hill", "river") }
    }

    @Test
    fun tagRulesRefuseEmptyAndAlreadyUsedNames() {
        storeLog("r", 3)
        io { dao.insertTagInfo(TagInfo("hill")); dao.insertGPSTag(GPSTag("r", "hill", 1)) }
        val activity = openFromList("r")
        activity.findViewById<Button>(R.id.tags_edit_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = latestDialog()
        val name = dialog.findViewById<EditText>(R.id.edit_tag_name)
        name.setText("   "); dialog.findViewById<Button>(R.id.tag_add_button).performClick()
        ShadowLooper.idleMainLooper()
        // Whitespace-only input adds no TagInfo, so hill stays the only one; idling the looper
        // first lets any posted insert finish before the count is read.
        assertEquals(1, io { dao.getTagInfoAll() }.size)
        name.setText("hill"); dialog.findViewById<Button>(R.id.tag_add_button).performClick()
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == activity.getString(R.string.dialog_edit_tag_already_register) }
        // hill is already on this log, so the already-registered toast shows and the log keeps a
        // single tag.
        assertEquals(1, io { dao.getGPSLogTagsByLogId("r") }.size)
    }

    @Test
    fun togglesPanelChartMapTypeSpeedColoursAndWaypoints() {
        storeLog("g", 5)
        // With unit setting 1 the altitudes are expected in feet at 3.281 per metre, so point 4 at
        // 4 m should read about 13.12.
        AppPreferences["KmMi"] = 1
        val activity = openFromList("g")
        activity.findViewById<ImageView>(R.id.editButton).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.log_detail).visibility)
        activity.findViewById<ImageView>(R.id.chartButton).performClick()
        assertEquals(View.VISIBLE, activity.lineChart.visibility)
        val altitudes = activity.lineChart.data!!.dataSets[0]
        assertEquals(5, altitudes.entryCount)
        assertEquals(4 * 3.281f, altitudes.getEntryForIndex(4).y, 0.01f)
        assertTrue(altitudes.label!!.contains("ft"))

        val before = map(activity).mapType
        activity.findViewById<ImageView>(R.id.maptype_change).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).mapType)
        // Starting from normal (1), one tap gives satellite (2), and the stored preference is the
        // old type plus one.
        assertEquals(before + 1, AppPreferences["MapType"])

        activity.findViewById<ImageView>(R.id.lineSpeed_change).performClick()
        // The speed-coloured line loads asynchronously, so its flag is awaited before the
        // polylines are counted.
        waitUntil { activity.isGpsLogSpeedLineLoad }
        assertEquals(true, AppPreferences["LineSpeedColor"])
        // Five points give four steps, and the test expects at least four visible polylines once
        // speed colouring is on.
        assertTrue(map(activity).polylines.count { it.isVisible } >= 4)

        activity.findViewById<ImageView>(R.id.lineSpeed_change).performClick()
        // The waypoint is written straight to the database; the tap that follows stores
        // WaypointsVisible as false.
        io { dao.insertGPSWaypoint(selrolio.com.routehistory.data.GPSWaypoint("g", "w1", LocationData(0.0, 35.001, 139.0, t0), "Gate", "")) }
        activity.findViewById<ImageView>(R.id.set_waypoint).performClick()
        assertEquals(false, AppPreferences["WaypointsVisible"])
        // Restores the preference that the first toggle set to true.
        AppPreferences["LineSpeedColor"] = false
    }

    @Test
    fun waypointsAreRegisteredEditedAndDeletedFromTheMap() {
        storeLog("w", 3)
        val activity = openFromList("w")
        // Latitude 35.0005 lies halfway between the first two points; a long press there opens the
        // register dialog.
        map(activity).longClick(LatLng(35.0005, 139.0))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        var dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.title).setText("Spring")
        dialog.findViewById<EditText>(R.id.description).setText("cold water")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.waypoints.size == 1 }
        assertEquals("Spring", io { dao.getWaypointsById("w") }.single().name)
        val marker = activity.waypoints.single().marker!!
        assertEquals(LatLng(35.0005, 139.0), marker.position)
        // The title becomes the stored name and the marker title, and the description becomes the
        // marker snippet.
        assertEquals("cold water", marker.snippet)

        marker.showInfoWindow(); map(activity).clickInfoWindow()
        // Compared by identity, so the wait ends only when a new edit dialog, not the old register
        // dialog, is the latest one.
        waitUntil { ShadowDialog.getLatestDialog() !== dialog }
        dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.title).setText("Fountain")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { io { dao.getWaypointsById("w") }.single().name == "Fountain" && activity.waypoints.single().marker?.title == "Fountain" }

        activity.waypoints.single().marker!!.showInfoWindow(); map(activity).clickInfoWindow()
        waitUntil { ShadowDialog.getLatestDialog() !== dialog }
        // The neutral button deletes: both the stored row and the activity's waypoint list end up
        // empty, and the old marker leaves the map.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { io { dao.getWaypointsById("w") }.isEmpty() && activity.waypoints.isEmpty() }
        assertFalse(marker.isOnMap)
    }

    @Test
    fun playbackMovesTheMarkerAndLabels() {
        storeLog("p", 5)
        val activity = openFromList("p")
        // the premium check guards the menu: call what it guards
        activity.startPlayback()
        assertEquals(View.VISIBLE, activity.playbackMenu.visibility)
        // Index 2 is 20 s after the start, about 222 m from it (two steps of about 111 m, shown as
        // 0.22km), at latitude 35.002.
        seekTo(activity, 2)
        assertEquals("00:00:20", activity.locationTime.text.toString())
        assertEquals(getDateTime(t0 + 20_000, "HH:mm:ss"), activity.locationRecordTime.text.toString())
        assertEquals("0.22km", activity.locationDistance.text.toString())
        waitUntil { activity.userPositionMarker?.position?.latitude?.let { Math.abs(it - 35.002) < 1e-9 } == true }
        // Step and speed both start at 1; one call to each raises them to 2.
        assertEquals("1Step 1\u00d7", "${activity.step.text} ${activity.speed.text}")
        activity.playbackSpeed(); activity.playbackStep()
        assertEquals("2Step 2\u00d7", "${activity.step.text} ${activity.speed.text}")
        activity.playAndStop()
        assertTrue(activity.playbackFlag)
        // With step 2 from index 2, the next move reaches index 4, the last point, where playback
        // is expected to stop; 20 idles of 100 ms give it 2 s of looper time.
        repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
        assertEquals(4, activity.locationSeekBar.progress)
        assertFalse(activity.playbackFlag)
        activity.endPlayback()
        assertEquals(View.GONE, activity.playbackMenu.visibility)
    }

    @Test
    fun sectionEditSetsLabelsAndRoute() {
        storeLog("s", 6)
        val activity = openFromList("s")
        activity.startLogEdit()
        // With six points (indices 0..5), one lower-next moves the start to 1 and two upper-prev
        // calls move the end from 5 to 3.
        activity.tapLowerNextLocation(); activity.tapUpperPrevLocation(); activity.tapUpperPrevLocation()
        moveThumbs(activity)
        assertEquals(activity.getString(R.string.logEdit_start_date) + getDateTime(t0 + 10_000), activity.logEditStart.text.toString())
        assertEquals(activity.getString(R.string.logEdit_end_date) + getDateTime(t0 + 30_000), activity.logEditEnd.text.toString())
        assertTrue(activity.logEditDistance.text.toString().endsWith("0.22km"))
        assertTrue(activity.logEditTime.text.toString().endsWith("00:00:20"))
        // The section 1..3 runs from t0 + 10 s to t0 + 30 s, so 20 s, two steps of about 111 m
        // (0.22km) and three drawn points.
        assertEquals(3, map(activity).polylines.filter { it.isVisible }.sumOf { it.points.size })
    }

    @Test
    fun deletingLocationsNeedsThreePointsAndACreditOrAnAd() {
        storeLog("two", 2)
        var activity = openFromList("two")
        activity.tapDeleteLocationsButton()
        // A two-point log is refused before any slider appears, and the dialog message is the
        // locationsize error.
        assertEquals(activity.getString(R.string.delete_locations_locationsize_error), shadowOf(latestCompatDialog()).let { (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString() })

        storeLog("d", 5)
        // One stored credit lets the delete go through without an ad.
        AppPreferences["DeleteLocationsItem"] = 1
        activity = openFromList("d")
        activity.tapDeleteLocationsButton()
        // Progress 4 on five points selects the last point, leaving indices 0..3.
        activity.deleteLocationsSlider.progress = 4
        activity.tapDeleteLocationsDelete()
        activity.tapDeleteLocationsSave()
        latestCompatDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !activity.isNowDeleteLocationsSave && io { dao.getById("d") }!!.time == 30_000L }
        val log = io { dao.getById("d") }!!
        // The test expects the distance from the coordinates, about 110.95 m per 0.001° at this
        // latitude rather than the seeded 111.2 m, over three steps; the end date moves to t0 + 30
        // s and the credit is used up.
        assertEquals(3 * 110.95f, log.distance, 1f)
        assertEquals(t0 + 30_000L, log.logEndDate)
        assertEquals(4, io { dao.getGPSLocationByIdLimitOffsetFormatGPSLocation("d", 3000, 0) }.size)
        assertEquals(0, AppPreferences["DeleteLocationsItem"])

        // without a credit the rewarded ad is offered; the stand-in never fills, so the no-ad message shows
        activity.tapDeleteLocationsButton()
        activity.deleteLocationsSlider.progress = 1
        activity.tapDeleteLocationsDelete()
        activity.tapDeleteLocationsSave()
        waitUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == activity.getString(R.string.rewardedAd_not_loaded_message) }
        // Without a credit or an ad, no point was removed.
        assertEquals(4, io { dao.getGPSLocationByIdLimitOffsetFormatGPSLocation("d", 3000, 0) }.size)
    }

    @Test
    fun gpxExportWithMetadataGoesThroughTheFileProvider() {
        storeLog("x", 3, title = "Ridge")
        io { dao.insertTagInfo(TagInfo("hill")); dao.insertGPSTag(GPSTag("x", "hill", 1)) }
        val activity = openFromList("x")
        activity.findViewById<ImageView>(R.id.shareButton).performClick()
        val items = latestCompatDialog().listView
        // Share item 2 is chosen, then item 0 of the list that follows; the test expects this path
        // to write a GPX file and start a chooser.
        shadowOf(items).performItemClick(2)
        shadowOf(latestCompatDialog().listView).performItemClick(0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI has to come from the app's FileProvider authority.
        assertEquals("selrolio.com.routehistory.fileprovider", uri.authority)
        val gpx = java.io.File(activity.filesDir, activity.gpxFileName).readText()
        assertTrue(activity.gpxFileName.endsWith(".gpx"))
        assertTrue(gpx.contains("Ridge") && gpx.contains("hill") && gpx.contains("memo"))
        // One trkpt element for each stored point.
        assertEquals(3, Regex("<trkpt").findAll(gpx).count())
        // well-formed with namespaces: the rh: prefix of the id and tag elements is declared
        val parser = XmlPullParserFactory.newInstance().apply { isNamespaceAware = true }.newPullParser()
        parser.setInput(gpx.reader())
        while (parser.next() != XmlPullParser.END_DOCUMENT) if (parser.eventType == XmlPullParser.START_TAG && parser.name == "tag") assertEquals("hill", parser.nextText())
    }
}
