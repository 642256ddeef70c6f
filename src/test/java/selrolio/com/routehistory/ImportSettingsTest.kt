/*
 * Drives the app's import, backup and settings screens through Robolectric much as a user or
 * another app would, then checks what ends up in the log DAO and in AppPreferences. GPX files are
 * written with the app's own GPX writer, or given as raw XML, and reach the importer through the
 * document picker or share intents. CSV files go through the same share path, and each run waits
 * for the importer's closing message before reading the database. The rule tests call GPXParser
 * and CSVBackup directly to check escaping, time zones and what input is refused. resetAppState
 * runs after each test.
 */
package selrolio.com.routehistory

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.opencsv.CSVReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import selrolio.com.routehistory.OriginalClass.BkupValue
import selrolio.com.routehistory.OriginalClass.BkupValueType
import selrolio.com.routehistory.OriginalClass.CSVBackup
import selrolio.com.routehistory.OriginalClass.GPX
import selrolio.com.routehistory.OriginalClass.GPXParser
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Start
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.StringReader
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ImportSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks AppDatabase.getInstance again rather than keeping one DAO for the
     * whole test class.
     */
    private val dao get() = AppDatabase.getInstance(context)!!.gpsLogDao()

    @After
    fun tearDown() {
        resetAppState()
    }

    /** the app's own GPX writer, as the log view exports a log with its metadata */
    private fun writeGpx(file: File, title: String, memo: String, groupId: Int, tags: List<String>, points: List<LocationData>) {
        // use closes the writer, and so flushes the file, before any caller reads it back.
        OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use {
            GPX(it).apply {
                // The calls are order-bound, since each writes the next piece of the GPX text:
                // metadata carrying title, memo and an extensions block with the group id and
                // tags, then one waypoint at the first point named "Summit", then a single track
                // segment holding every point.
                initGPXFile()
                insertStartGPX()
                insertStartMetadata()
                insertName(title)
                insertDescription(memo)
                insertStartExtensions()
                insertId(groupId.toString())
                tags.forEach { tag -> insertTag(tag) }
                insertEndExtensions()
                insertEndMetadata()
                insertStartWayPoint(points[0].latitude, points[0].longitude)
                // Times are formatted in UTC with a literal Z, so the text does not depend on the
                // JVM's default zone.
                insertTime(getDateTime(points[0].time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                insertElevation(points[0].altitude)
                insertName("Summit")
                insertDescription("view")
                insertEndWayPoint()
                insertStartTrack()
                insertStartTrackSegment()
                points.forEach { p ->
                    insertStartTrackPoint(p.latitude, p.longitude)
                    insertTime(getDateTime(p.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                    insertElevation(p.altitude)
                    insertEndTrackPoint()
                }
                insertEndTrackSegment()
                insertEndTrack()
                insertEndGPX()
            }
        }
    }

    /**
     * Three points one minute apart, so a log built from them spans 120000 ms from its first
     * point's time.
     */
    private val track = listOf(point(35.0, 139.0, 1700000000000), point(35.001, 139.0, 1700000060000), point(35.002, 139.001, 1700000120000))

    /** Shares a CSV file with the importer as another app does and waits for its closing message. */
    private fun shareCsv(file: File, finished: Int) {
        // Built as an ACTION_SEND with the file in EXTRA_STREAM, the form another app's share
        // uses, so the activity starts importing on launch with no button press.
        val intent = Intent(context, GPXImportActivity::class.java).apply {
            action = Intent.ACTION_SEND
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        }
        val message = Robolectric.buildActivity(GPXImportActivity::class.java, intent).setup().get().findViewById<TextView>(R.id.message_text)
        // Waits for an exact match, so a failure message or a different closing message keeps the
        // wait going.
        waitUntil { message.text.toString() == context.getString(finished) }
    }

    // ---- jobs ----

    @Test
    fun importPickedGpxFilesReportsEachAndStoresTheLogs() {
        val good = File(context.cacheDir, "walk.gpx")
        writeGpx(good, "Walk", "memo", 3, listOf("run", "hill"), track)
        val bad = File(context.cacheDir, "notes.txt").apply { writeText("just text") }
        // "run" is known before import, so the two tag names in the file must leave two TagInfo
        // rows, not three.
        io { dao.insertTagInfo(TagInfo("run")) }

        // list menu -> Import -> select: the document picker returns two files
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        shadowOf(list).clickMenuItem(R.id.menu_import)
        // Started from the intent the list's Import menu produced, so the launch path from the
        // list is part of the test.
        val activity = Robolectric.buildActivity(GPXImportActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        activity.findViewById<Button>(R.id.button_select).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        val picked = Intent().apply {
            // Two items in ClipData, as a multi-select picker returns them; the text file has to
            // be reported as a failure without stopping the GPX file's import.
            clipData = ClipData.newRawUri("", Uri.fromFile(good)).apply { addItem(ClipData.Item(Uri.fromFile(bad))) }
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked)
        val message = activity.findViewById<TextView>(R.id.message_text)
        waitUntil { message.text.contains(context.getString(R.string.message_finish_import)) }
        assertTrue(message.text.contains("walk.gpx " + context.getString(R.string.message_import_success)))
        assertTrue(message.text.contains("notes.txt " + context.getString(R.string.message_import_failure)))

        // Only the good file adds a log, so single() also checks that the failed file left no row.
        val log = io { dao.getAll() }.single()
        assertEquals("Walk", log.title)
        assertEquals(3, log.groupID)
        assertEquals(1700000000000, log.logStartDate)
        assertEquals(120000L, log.time)
        // A limit of 3000 is enough to return all three points.
        assertEquals(track, io { dao.getGPSLocationByIdLimitOffset(log.id, 3000, 0) })
        assertEquals("Summit", io { dao.getWaypointsById(log.id) }.single().name)
        assertEquals(setOf("run", "hill"), io { dao.getGPSLogTagsByLogId(log.id) }.map { it.tagName }.toSet())
        assertEquals(2, io { dao.getTagInfoAll() }.size)
    }

    @Test
    fun gpxFilesSharedAtOnceAreEachImportedAndListed() {
        val first = File(context.cacheDir, "coast.gpx").apply { writeText(coastalWalk) }
        val second = File(context.cacheDir, "walk.gpx")
        writeGpx(second, "Walk", "memo", 1, listOf(), track)
        // ACTION_SEND_MULTIPLE with a list of URIs: both files must be imported from one share and
        // each reported by name.
        val shared = Intent(Intent.ACTION_SEND_MULTIPLE).setClass(context, GPXImportActivity::class.java).setType("application/gpx+xml")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(first), Uri.fromFile(second)))
        val activity = Robolectric.buildActivity(GPXImportActivity::class.java, shared).setup().get()
        val message = activity.findViewById<TextView>(R.id.message_text)
        waitUntil { message.text.contains(context.getString(R.string.message_finish_import)) }
        val success = context.getString(R.string.message_import_success)
        assertTrue(message.text.contains("coast.gpx $success") && message.text.contains("walk.gpx $success"))

        assertEquals(setOf("Coastal walk", "Walk"), io { dao.getAll() }.map { it.title }.toSet())
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        // A new list activity has to pick up both imported logs.
        waitUntil { list.findViewById<RecyclerView>(R.id.gps_log_list).adapter?.itemCount == 2 }
    }

    @Test
    fun fullBackupThenRestoreIntoAnEmptyDatabase() {
        io {
            // The title holds a comma and double quotes and the memo a backslash, so the backup's
            // CSV quoting is exercised.
            dao.insertAll(GPSLog("log1", ArrayList(track), 1700000000000, 1700000120000, 250f, 2, "Morning, \"ride\"", 120000, "a\\b"))
            track.forEachIndexed { i, p -> dao.insertGPSLocation(GPSLocation("log1", i, p)) }
            dao.insertGPSWaypoint(GPSWaypoint("log1", "w1", track[1], "Cafe", "stop"))
            dao.insertTagInfo(TagInfo("bike"))
            dao.insertGPSTag(GPSTag("log1", "bike", 1L))
            dao.insertAll(GPSLog("log2", ArrayList(), 0, 0, 0f, 1, null, 0, null))
            dao.insertAll(GPSLog("log3", ArrayList(), 0, 0, 0f, 1, "recording", 0, null))
        }
        LocationManagerService.nowRecordingUUID = "log3"
        AppPreferences["OriginallyGroupIdB"] = "Work"

        val backup = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        backup.findViewById<Button>(R.id.button_bkup).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val file = File(context.filesDir, "RouteHistoryFullBkup.csv")
        var chooser: Intent? = null
        // Polls, since the chooser is started only once the backup file has been written.
        waitUntil { chooser = shadowOf(backup).peekNextStartedActivityForResult()?.intent; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // Copied before the result comes back, because returning from the chooser is expected to
        // delete the file in filesDir.
        val saved = File(context.cacheDir, "backup.csv").also { file.copyTo(it) }
        shadowOf(backup).receiveResult(shadowOf(backup).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertFalse(file.exists())
        // Cleared, so the restore does not run while a log is marked as recording.
        LocationManagerService.nowRecordingUUID = ""

        // empty database and settings, then restore through Import
        io { listOf("log1", "log2", "log3").forEach { dao.deleteById(it); dao.deleteGPSLocationsById(it); dao.deleteGPSWaypointById(it); dao.deleteGPSTagByLogId(it) } }
        // Removes every row and the tag, so the restore writes into an empty database.
        io { dao.deleteTagInfo(TagInfo("bike")) }
        AppPreferences["OriginallyGroupIdB"] = ""
        shareCsv(saved, R.string.message_finish_fullbackup_impor)

        val logs = io { dao.getAll() }
        assertEquals(2, logs.size)
        // The null-title log counts toward the two, so the one with a title is the backed-up ride.
        val ride = logs.single { it.title != null }
        assertEquals("Morning, \"ride\"", ride.title)
        assertEquals("a\\b", ride.memo)
        assertEquals(2, ride.groupID)
        assertEquals(1700000000000, ride.logStartDate)
        assertEquals(1700000120000, ride.logEndDate)
        assertEquals(120000L, ride.time)
        assertTrue(ride.distance > 200f)
        assertEquals(track, io { dao.getGPSLocationByIdLimitOffset(ride.id, 3000, 0) })
        assertEquals("Cafe", io { dao.getWaypointsById(ride.id) }.single().name)
        assertEquals(listOf("bike"), io { dao.getGPSLogTagsByLogId(ride.id) }.map { it.tagName })
        // The group name cleared before the restore comes back from the backup too.
        assertEquals("Work", AppPreferences["OriginallyGroupIdB"])
    }

    @Test
    fun settingsSavedByTheMenuAndGroupNamesExportAndImportBack() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        // Lets posted work on the main looper finish so the screen's controls are filled before
        // the test changes them.
        ShadowLooper.idleMainLooper()
        settings.findViewById<RadioButton>(R.id.mi_radio_button).isChecked = true
        // One press of the plus button is expected to give an interval of 6.
        settings.findViewById<Button>(R.id.recording_interval_plus_button).performClick()
        settings.findViewById<SeekBar>(R.id.recording_distance_seekbar).progress = 12
        // Spinner position 2 is stored as group id 3.
        settings.findViewById<Spinner>(R.id.default_group_id_spinner).setSelection(2)
        settings.findViewById<TextView>(R.id.group_id_edit).text = "Family"
        settings.findViewById<View>(R.id.route_color_sample).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(settings.supportFragmentManager.fragments.any { it is ColorPickerDialog })
        // Called directly in the way the picker's callback would be; the colour's four channels
        // are stored as separate Red, Green, Blue and Alpha values.
        settings.onColorSelected(0, Color.argb(128, 10, 20, 30))

        // Exported before saving, so the export takes the name still typed in the edit field: the
        // file must begin with "Family" and then an empty field.
        settings.findViewById<Button>(R.id.button_export).performClick()
        val exported = File(context.filesDir, "groupid.csv").readText()
        assertTrue(exported.startsWith("\"Family\",\"\","))

        shadowOf(settings).clickMenuItem(R.id.saveButton)
        assertTrue(settings.isFinishing)
        assertEquals(1, AppPreferences["KmMi"])
        assertEquals(6, AppPreferences["RecordingInterval"])
        assertEquals(12f, AppPreferences["DistanceFilter"])
        assertEquals(3, AppPreferences["DefaultGroupID"])
        assertEquals("Family", AppPreferences["OriginallyGroupIdA"])
        assertEquals(listOf(10, 20, 30, 128), listOf("Red", "Green", "Blue", "Alpha").map { AppPreferences["Route${it}Color"] })

        // Overwritten so the import below has to bring "Family" back from the CSV.
        AppPreferences["OriginallyGroupIdA"] = "A"
        val csv = File(context.cacheDir, "groupid.csv").apply { writeText(exported) }
        shareCsv(csv, R.string.message_finish_csv_import)
        assertEquals("Family", AppPreferences["OriginallyGroupIdA"])
    }

    @Test
    fun premiumAddonBuyLeavesTheAppUnpaid() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        settings.findViewById<Button>(R.id.premium_addon_button).performClick()
        val started = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(BillingActivity::class.java.name, started.component!!.className)

        val billing = Robolectric.buildActivity(BillingActivity::class.java, started).setup().get()
        // The price stays empty under the test runner, and pressing buy must leave
        // checkPremiumAddon false.
        assertEquals("", billing.findViewById<TextView>(R.id.premium_addon_price).text.toString())
        billing.findViewById<Button>(R.id.premium_addon_buy).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(checkPremiumAddon())
    }

    // ---- rules ----

    @Test
    fun gpxWrittenByTheAppParsesBackToTheSameLog() {
        val zone = TimeZone.getDefault()
        // The default zone is moved away from UTC, so times written with Z must still parse to the
        // same millisecond values; the finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val file = File(context.cacheDir, "log.gpx")
            // The title holds XML special characters, so escaping on write and unescaping on read
            // are both checked. An empty memo parses back as null, and group 26 survives.
            writeGpx(file, "A & B <100%>", "", 26, listOf("x y"), track)
            val parser = GPXParser().apply { file.inputStream().use { parse(it) } }
            assertEquals("A & B <100%>", parser.gpsLog.title)
            assertNull(parser.gpsLog.memo)
            assertEquals(26, parser.gpsLog.groupID)
            assertEquals(track, parser.gpsLog.locations)
            // The log end date is the last point's time.
            assertEquals(1700000120000, parser.gpsLog.logEndDate)
            assertEquals(listOf("x y"), parser.tags.map { it.tagName })
            // The tag and the waypoint both carry the parsed log's own id.
            assertEquals(parser.gpsLog.id, parser.tags.single().logId)
            val waypoint = parser.waypoints.single()
            assertEquals(track[0], waypoint.location)
            assertEquals(parser.gpsLog.id, waypoint.id)
            assertEquals("view", waypoint.description)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * The author element also holds a name and a text, so these must not be taken as the log's
     * title or memo; the points carry no time or elevation.
     */
    private val coastalWalk = """<?xml version="1.0"?><gpx><metadata><name>Coastal walk</name><desc>by the sea</desc>
        <author><name>Kai Tanaka</name><link href="https://example.org"><text>site</text></link></author></metadata>
        <trk><trkseg><trkpt lat="35.0" lon="139.0"/><trkpt lat="35.1" lon="139.1"/></trkseg></trk></gpx>"""

    @Test
    fun onlyMetadataOwnNameAndDescAreTitleAndMemo() {
        val parser = GPXParser().apply { parse(coastalWalk.byteInputStream()) }
        assertEquals("Coastal walk", parser.gpsLog.title)
        assertEquals("by the sea", parser.gpsLog.memo)
        assertEquals(2, parser.gpsLog.locations.size)
    }

    @Test
    fun malformedOrForeignXmlIsRefused() {
        val file = File(context.cacheDir, "cut.gpx")
        writeGpx(file, "t", "m", 1, listOf(), track)
        // The first half of a valid file, so the XML is cut off mid-element.
        val cut = file.readText().let { it.substring(0, it.length / 2) }
        listOf(cut, "<?xml version=\"1.0\"?><kml><Placemark/></kml>", "a,b,c\n").forEach { text ->
            try {
                GPXParser().parse(text.byteInputStream())
                // fail throws an AssertionError, which catch (e: Exception) does not catch, so any
                // accepted input still fails the test.
                fail("accepted: $text")
            } catch (e: Exception) {
            }
        }
        // a shared file that cannot be opened gets the import-failure dialog
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        // The shared file does not exist, so it cannot be opened; the list screen must then show a
        // dialog rather than crash.
        HandleSendTextAction(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(context.cacheDir, "gone.gpx"))), list).invoke()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun csvQuotingRoundTrips() {
        // The values cover a comma, a quote, backslashes before and beside a quote, a line break
        // and an empty string, each a case the CSV quoting must handle.
        val values = listOf("plain", "comma, here", "quote \" inside", "back\\slash \\\"", "line\nbreak", "")
        val out = java.io.ByteArrayOutputStream()
        OutputStreamWriter(out, Charsets.UTF_8).use { w ->
            CSVBackup(w).insertRow(ArrayList(listOf(BkupValue(BkupValueType.other, "wp"), BkupValue(BkupValueType.other, "35.5")) +
                    values.map { BkupValue(BkupValueType.text, it) }))
        }
        // Read back with opencsv's default parser, so the row must come back as the same list of
        // strings, in the same order.
        val row = CSVReader(StringReader(out.toString("UTF-8"))).readNext()
        assertEquals(listOf("wp", "35.5") + values, row.toList())
    }
}
