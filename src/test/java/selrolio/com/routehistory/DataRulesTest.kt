package selrolio.com.routehistory

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.db.AppDatabase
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
        assertEquals("Cycling", getGroupIdStringById(GroupId.C.id))
        assertEquals("D", getGroupIdStringById(4))
        assertEquals(26, GroupId.values().size)
    }

    @Test
    fun logWithPointsWaypointsAndTagsRoundTrips() {
        val db = AppDatabase.getInstance(context)!!
        val points = (0 until 5).map { point(35.0 + it / 1000.0, 139.0, 1000L * it, alt = it.toDouble()) }
        val log = storeLog(db, "rt", "Round trip", 1000, points, tags = listOf("a", "b"))
        io {
            val dao = db.gpsLogDao()
            dao.insertGPSWaypoint(GPSWaypoint("rt", "w1", points[2], "Bench", "a bench"))
            dao.insertCloudGroup(CloudGroup("g1", "Group", 7))
            assertEquals(log, dao.getById("rt"))
            assertEquals(points.subList(1, 4), dao.getGPSLocationByIdLimitOffset("rt", 3, 1))
            assertEquals(listOf(points[1], points[3]), dao.getGPSLocationByIdNoSkipLimitOffset("rt", 2, 10, 0))
            assertEquals("Bench", dao.getWaypointsById("rt").single().name)
            assertEquals(setOf("a", "b"), dao.getGPSLogTagsByLogId("rt").map { it.tagName }.toSet())
            assertEquals(listOf("rt"), dao.getGPSTagToLogIdByTagNameList(listOf("a", "b")))
            assertEquals("Round trip", dao.getAllList().single().title)
            assertEquals("", dao.getAllListNoMemo().single().memo)
            assertEquals("Group", dao.getCloudGroup("g1")!!.groupName)
        }
    }

    private fun columns(db: SupportSQLiteDatabase, table: String): List<String> =
        db.query("PRAGMA table_info(`$table`)").use { c ->
            generateSequence { if (c.moveToNext()) "${c.getString(1)} ${c.getString(2)} ${c.getInt(3)} ${c.getInt(5)}" else null }.toList()
        }

    @Test
    fun migrationsCreateTheTablesAsTheEntitiesDefineThem() {
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("old.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(4) {
                    override fun onCreate(db: SupportSQLiteDatabase) {}
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build())
        val old = helper.writableDatabase
        listOf(AppDatabase.MIGRATION_4_5, AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7).forEach { it.migrate(old) }
        val current = AppDatabase.getInstance(context)!!
        io {
            val db = current.openHelper.writableDatabase
            listOf("gps_waypoints", "tag_info", "gps_tags", "cloud_groups").forEach {
                assertTrue(it, columns(db, it).isNotEmpty())
                assertEquals(it, columns(db, it), columns(old, it))
            }
        }
        helper.close()
    }
}
