/*
 * Checks the data layer's rules against the app's real storage under Robolectric: typed preference
 * defaults and reads, a log with its points, waypoints, tags and cloud group read back through the
 * log DAO, a version 7 database file reopened by AppDatabase, and the RGB to hue conversion.
 * resetAppState runs after every test, so settings and rows stored by one test do not reach the
 * next.
 */
package selrolio.com.routehistory

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.GroupId
import selrolio.com.routehistory.global.getGroupIdStringById

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetAppState()

    @Test
    fun preferencesGiveTypedDefaultsAndKeepEachTypeApart() {
        AppPreferences.getInstance(context)
        // With nothing stored, every key must read back its own def value; the key name is the
        // failure message, so a failing key is named.
        AppPreferences.AppPreferenceKeys.values().forEach {
            assertEquals(it.name, it.def, AppPreferences.get(it.name))
        }
        assertEquals("", AppPreferences["OriginallyGroupIdC"])
        AppPreferences["MaxHorizontalAccuracy"] = 12f
        AppPreferences["ApplicationToken01"] = 5L
        AppPreferences.set("LogJoinItem", 3, true)
        AppPreferences["OriginallyGroupIdC"] = "Cycling"
        assertEquals(12f, AppPreferences.get("MaxHorizontalAccuracy"))
        assertEquals(5L, AppPreferences.get("ApplicationToken01"))
        assertEquals(3, AppPreferences.get("LogJoinItem"))
        // A stored group name comes back by id, while id 4, with nothing stored, falls back to its
        // letter "D".
        assertEquals("Cycling", getGroupIdStringById(GroupId.C.id))
        assertEquals("D", getGroupIdStringById(4))
        assertEquals(26, GroupId.values().size)
    }

    @Test
    fun logWithPointsWaypointsAndTagsRoundTrips() {
        val db = AppDatabase.getInstance(context)!!
        // Points are 0.001 degrees of latitude and 1000 ms apart, with altitude 0 to 4, so each
        // index is easy to tell apart in the results below.
        val points = (0 until 5).map { point(35.0 + it / 1000.0, 139.0, 1000L * it, alt = it.toDouble()) }
        val log = storeLog(db, "rt", "Round trip", 1000, points, tags = listOf("a", "b"))
        io {
            val dao = db.gpsLogDao()
            dao.insertGPSWaypoint(GPSWaypoint("rt", "w1", points[2], "Bench", "a bench"))
            dao.insertCloudGroup(CloudGroup("g1", "Group", 7))
            assertEquals(log, dao.getById("rt"))
            // Limit 3 from offset 1 gives points 1, 2 and 3 in order.
            assertEquals(points.subList(1, 4), dao.getGPSLocationByIdLimitOffset("rt", 3, 1))
            // With the arguments 2, 10 and 0, only points 1 and 3 of the five are expected back.
            assertEquals(listOf(points[1], points[3]), dao.getGPSLocationByIdNoSkipLimitOffset("rt", 2, 10, 0))
            assertEquals("Bench", dao.getWaypointsById("rt").single().name)
            assertEquals(setOf("a", "b"), dao.getGPSLogTagsByLogId("rt").map { it.tagName }.toSet())
            assertEquals(listOf("rt"), dao.getGPSTagToLogIdByTagNameList(listOf("a", "b")))
            assertEquals("Round trip", dao.getAllList().single().title)
            // The no-memo list gives an empty memo whatever memo the log was stored with.
            assertEquals("", dao.getAllListNoMemo().single().memo)
            assertEquals("Group", dao.getCloudGroup("g1")!!.groupName)
        }
    }

    @Test
    fun anInstalledVersion7DatabaseOpensAtVersion8WithItsLogsWhole() {
        // version 7 as an older install left it: logs and their points, the tables of 4→5, 5→6 and 6→7, no size rows
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("selrolio.com.routehistory.database")
                .callback(object : SupportSQLiteOpenHelper.Callback(7) {
                    // Runs when the file is new: it builds the version 7 schema by hand with the
                    // app's own 4→5, 5→6 and 6→7 migrations, then adds one log and points numbered
                    // 0 to 3.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE `gps_logs` (`id` TEXT NOT NULL, `locations` TEXT NOT NULL, `start_date_time` INTEGER NOT NULL, `logEndDate` INTEGER NOT NULL, `distance` REAL NOT NULL, `groupID` INTEGER NOT NULL, `title` TEXT, `time` INTEGER NOT NULL, `memo` TEXT, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE TABLE `gps_locations` (`id` TEXT NOT NULL, `no` INTEGER NOT NULL, `location` TEXT NOT NULL, PRIMARY KEY(`id`, `no`))")
                        listOf(AppDatabase.MIGRATION_4_5, AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7).forEach { it.migrate(db) }
                        db.execSQL("INSERT INTO gps_logs VALUES ('old', '[]', 1000, 4000, 300.0, 1, 'Old walk', 3000, '')")
                        (0 until 4).forEach { db.execSQL("INSERT INTO gps_locations VALUES ('old', $it, '{\"altitude\":0.0,\"latitude\":35.0,\"longitude\":139.0,\"time\":$it}')") }
                    }
                    // Left empty because the file is created at version 7 directly.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()).apply { writableDatabase; close() }

        // Reopening through AppDatabase must upgrade the file; a highest point number of 3 and a
        // count of 4 show that all four rows survived.
        val dao = AppDatabase.getInstance(context)!!.gpsLogDao()
        io {
            assertEquals("Old walk", dao.getAllList().single().title)
            assertEquals(3, dao.getGPSLocationsMaxNoById("old"))
            assertEquals(4, dao.getGPSLocationsCountById("old"))
        }
    }

    @Test
    fun hueIsTheAngleOfTheColourNotItsSixthOfACircle() {
        // Hue is checked in degrees with a 0.5 tolerance. For 255,128,0 the maximum is red and the
        // delta is 255, so 60 × 128/255 ≈ 30.1. For 128,255,0 it is 60 × (2 − 128/255) ≈ 89.9. For
        // 0,170,255 it is 60 × (4 − 170/255) = 200.
        assertEquals(30f, getRGBtoHUE(255, 128, 0), 0.5f)
        assertEquals(90f, getRGBtoHUE(128, 255, 0), 0.5f)
        assertEquals(200f, getRGBtoHUE(0, 170, 255), 0.5f)
    }
}
