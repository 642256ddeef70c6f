/*
 * Checks the log list screen, the app's launcher activity, against logs stored by storeLog: the
 * toolbar and ad view, each row's fields and tags, sorting from the menu and keeping the sort, and
 * deleting a log after confirmation. The rows helper measures and lays the RecyclerView out by
 * hand, so its children exist to read, and each check waits with waitUntil, because rows appear
 * after the activity loads them.
 */
package selrolio.com.routehistory

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.global.AppPreferences

@RunWith(RobolectricTestRunner::class)
class LogListTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so AppDatabase.getInstance is asked again on each use.
     */
    private val db get() = AppDatabase.getInstance(context)!!

    @After
    fun tearDown() = resetAppState()

    private fun open(): GPSLogListActivity = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()

    private fun rows(activity: GPSLogListActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.gps_log_list)
        // The RecyclerView only has child views once it is laid out; 4000 px of height leaves room
        // for every row the tests store, since childCount counts only the rows laid out.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun appStartsOnTheLogListWithItsToolbar() {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(GPSLogListActivity::class.java.name, intent.component!!.className)
        val activity = open()
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<Toolbar>(R.id.my_toolbar).title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun storedLogShowsAsARowWithItsValuesAndTags() {
        // KmMi set to 1 makes distances show in miles.
        AppPreferences.getInstance(context)[AppPreferences.AppPreferenceKeys.KmMi.name] = 1
        storeLog(db, "log-1", "Morning walk", 1700000000000, listOf(point(35.0, 139.0, 1700000000000)),
            distance = 16090f, group = 2, tags = listOf("walk", "park"))
        storeLog(db, "log-2", "", 1600000000000, emptyList())
        val activity = open()
        waitUntil { rows(activity).size == 2 }
        // log-1 starts later than log-2 and is expected as the first row.
        val row = rows(activity)[0]
        assertEquals("Morning walk", text(row, R.id.title))
        // 16090 m is about 9.998 miles, shown with one decimal as "10.0mi".
        assertEquals("10.0mi", text(row, R.id.distance))
        assertEquals("01:00:00", text(row, R.id.time))
        // Group id 2 shows as its default letter "B", and storeLog's memo is "memo " plus the log
        // id.
        assertEquals("B", text(row, R.id.group_id))
        assertEquals("memo log-1", text(row, R.id.memo))
        assertEquals(setOf("walk", "park"), text(row, R.id.tag).split(" ").toSet())
        // an empty title shows the start time
        assertEquals(text(rows(activity)[1], R.id.start_date), text(rows(activity)[1], R.id.title))
    }

    @Test
    fun sortFromTheMenuOrdersRowsAndIsKept() {
        storeLog(db, "a", "Beta", 1000, emptyList(), distance = 5f)
        storeLog(db, "b", "Alpha", 2000, emptyList(), distance = 50f)
        storeLog(db, "c", "Alpha", 3000, emptyList(), distance = 500f)
        val activity = open()
        waitUntil { rows(activity).size == 3 }
        activity.onOptionsItemSelected(RoboMenuItem(R.id.sort_title_asc))
        // ties on the title: newest start first
        waitUntil { rows(activity).map { text(it, R.id.memo) } == listOf("memo c", "memo b", "memo a") }
        // Title ascending is stored as sort type 3.
        assertEquals(3, AppPreferences.get("SortType"))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.sort_distance_asc))
        waitUntil { rows(activity).map { text(it, R.id.memo) } == listOf("memo a", "memo b", "memo c") }
        val reopened = open()
        // A new activity must read the saved sort back and show the distance order 5, 50, 500.
        waitUntil { rows(reopened).map { text(it, R.id.memo) } == listOf("memo a", "memo b", "memo c") }
    }

    @Test
    fun longPressDeletesTheLogAndItsRowsAfterConfirmation() {
        storeLog(db, "gone", "To delete", 1000, listOf(point(1.0, 2.0, 1000)), tags = listOf("x"))
        storeLog(db, "kept", "To keep", 2000, emptyList())
        val activity = open()
        waitUntil { rows(activity).size == 2 }
        // "gone" starts earlier, so it is the second row.
        rows(activity)[1].performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rows(activity).size == 1 }
        assertEquals("To keep", text(rows(activity)[0], R.id.title))
        // Not only the log row but its points and tags must be gone too.
        io {
            assertNull(db.gpsLogDao().getById("gone"))
            assertEquals(0, db.gpsLogDao().getGPSLocationByIdLimitOffset("gone", 10, 0).size)
            assertEquals(0, db.gpsLogDao().getGPSLogTagsByLogId("gone").size)
        }
    }
}
