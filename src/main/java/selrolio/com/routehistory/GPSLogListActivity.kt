/*
 * Launcher screen listing every saved GPS log from the local database, each row with title, dates,
 * distance, duration, group, memo and tags. onResume calls loadList, which builds the rows on a
 * worker thread, sorts them with the comparator chosen from the stored SortType, then posts the
 * result to the main thread to replace the list backing the adapter. Choosing a sort in the menu
 * stores the new SortType and reloads; tapping a row opens that log, a long press asks before
 * deleting it, and the buttons and other menu items open the recorder, combined view, cloud,
 * settings, backup, import and join screens.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.adapter.GPSLogListData
import selrolio.com.routehistory.adapter.RecyclerViewAdapter
import selrolio.com.routehistory.cloud.Cloud
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.SortType
import selrolio.com.routehistory.global.Start
import selrolio.com.routehistory.global.getGroupIdStringById
import selrolio.com.routehistory.walkthrough.CloudWalkthrough

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import kotlin.concurrent.thread

/**
 * ログ一覧(ランチャー)
 */
class GPSLogListActivity : AppCompatActivity() {

    lateinit var database: AppDatabase
    lateinit var adView: AdView
    lateinit var gpsLogList: RecyclerView
    /**
     * The adapter holds this same list object, so it is never reassigned, only cleared and
     * refilled inside handler.post on the main thread.
     */
    var list = ArrayList<GPSLogListData>()
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on the UI thread.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night mode is applied before super.onCreate so the activity is built with that
        // theme; the cast assumes ThemeColor is stored as an Int.
        AppCompatDelegate.setDefaultNightMode(AppPreferences.get("ThemeColor") as Int)
        super.onCreate(savedInstanceState)

        // getInstance returns a nullable type, and !! makes a null result throw here at startup.
        database = AppDatabase.getInstance(applicationContext)!!

        setContentView(R.layout.activity_gpsloglist)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

        adView = findViewById(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())

        findViewById<View>(R.id.add_button).setOnClickListener {
            startActivity(Intent(this, GPSLoggerActivity::class.java))
        }

        findViewById<View>(R.id.show_all_button).setOnClickListener {
            startActivity(Intent(this, GPSLogAllViewActivity::class.java))
        }

        gpsLogList = findViewById(R.id.gps_log_list)
        gpsLogList.layoutManager = LinearLayoutManager(this)
        gpsLogList.adapter = RecyclerViewAdapter(list).apply {
            setOnItemClickListener(object : RecyclerViewAdapter.onItemClickListener {
                override fun onClickRow(position: Int) {
                    // A negative position is ignored; otherwise the row's log id is passed to the
                    // viewer as an extra.
                    if (position >= 0) startActivity(Intent(this@GPSLogListActivity, GPSLogViewActivity::class.java).putExtra("selrolio.com.routehistory.id", list[position].id))
                }

                override fun onLongClickRow(position: Int) {
                    if (position >= 0) deleteLog(list[position])
                }
            })
        }

        // サインイン済みならクラウドのホーム、未サインインならクラウドの説明(サインイン)へ
        findViewById<View>(R.id.cloud_button).setOnClickListener {
            if (Start.auth.currentUser != null) {
                startActivity(Intent(applicationContext, Cloud::class.java))
            } else {
                startActivity(Intent(applicationContext, CloudWalkthrough::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Ad visibility is recomputed from checkNoAds and the list is reloaded on every resume, so
        // changes made in screens opened from here show when the user returns.
        adView.visibility = if (checkNoAds()) View.GONE else View.VISIBLE
        loadList()
    }

    /**
     * ログ一覧の読み込み(設定の並び順で表示)
     */
    fun loadList() {
        thread {
            // Runs off the main thread because the DAO calls block; tags are fetched with a
            // separate query for each log.
            val logs = database.gpsLogDao().getAllList().map {
                val start = getDateTime(it.logStartDate)
                GPSLogListData(
                    it.id,
                    if (it.title.isNullOrEmpty()) start else it.title!!,
                    start,
                    getDateTime(it.logEndDate),
                    getDistanceString(it.distance),
                    getHHmmssString(it.time),
                    getGroupIdStringById(it.groupID),
                    it.memo ?: "",
                    database.gpsLogDao().getGPSLogTagsByLogId(it.id).joinToString(" ") { tag -> tag.tagName },
                    it.logStartDate,
                    it.groupID,
                    it.distance,
                    it.time
                )
            }.sortedWith(getComparator(AppPreferences.get("SortType") as Int))
            // Clearing, refilling and notifying happen in one main-thread post, so the adapter
            // never sees a half-filled list.
            handler.post {
                list.clear()
                list.addAll(logs)
                gpsLogList.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Maps the stored SortType number to a comparator. Every value not listed, including
     * StartDateDESC and any unknown number, falls to
     * GPSLogListActivitySortStartDateTimeDescCompareByDescending. Each non-date order wraps its
     * primary comparator in the matching ThenByDescending class.
     */
    private fun getComparator(sortType: Int): Comparator<GPSLogListData> {
        return when (sortType) {
            SortType.StartDateASC.type -> GPSLogListActivitySortStartDateTimeAscCompareBy()
            SortType.TitleDESC.type -> GPSLogListActivitySortTitleDescThenByDescending(GPSLogListActivitySortTitleDescCompareByDescending())
            SortType.TitleASC.type -> GPSLogListActivitySortTitleAscThenByDescending(GPSLogListActivitySortTitleAscCompareBy())
            SortType.GroupDESC.type -> GPSLogListActivitySortGroupDescThenByDescending(GPSLogListActivitySortGroupDescCompareByDescending())
            SortType.GroupASC.type -> GPSLogListActivitySortGroupAscThenByDescending(GPSLogListActivitySortGroupAscCompareBy())
            SortType.DistanceDESC.type -> GPSLogListActivitySortDistanceDescThenByDescending(GPSLogListActivitySortDistanceDescCompareByDescending())
            SortType.DistanceASC.type -> GPSLogListActivitySortDistanceAscThenByDescending(GPSLogListActivitySortDistanceAscCompareBy())
            SortType.TimeDESC.type -> GPSLogListActivitySortTimeDescThenByDescending(GPSLogListActivitySortTimeDescCompareByDescending())
            SortType.TimeASC.type -> GPSLogListActivitySortTimeAscThenByDescending(GPSLogListActivitySortTimeAscCompareBy())
            else -> GPSLogListActivitySortStartDateTimeDescCompareByDescending()
        }
    }

    /**
     * 確認後にログと同じidの行をすべて削除
     */
    private fun deleteLog(item: GPSLogListData) {
        // Cancel does nothing; OK runs both the delete and the reload on a worker thread, so the
        // list is rebuilt only after DeleteGpsLogAction has returned.
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.delete_log_confirm, item.title))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                thread {
                    // DeleteGpsLogAction is a function object; the trailing () invokes it
                    // synchronously on this worker thread.
                    DeleteGpsLogAction(this, item)()
                    loadList()
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { _, _ ->
            }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.gpsloglist, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the sort items fall through to the save-and-reload below; navigation items return
        // early, which leaves the stored sort unchanged.
        val sortType = when (item.itemId) {
            R.id.sort_start_date_desc -> SortType.StartDateDESC
            R.id.sort_start_date_asc -> SortType.StartDateASC
            R.id.sort_title_desc -> SortType.TitleDESC
            R.id.sort_title_asc -> SortType.TitleASC
            R.id.sort_group_desc -> SortType.GroupDESC
            R.id.sort_group_asc -> SortType.GroupASC
            R.id.sort_distance_desc -> SortType.DistanceDESC
            R.id.sort_distance_asc -> SortType.DistanceASC
            R.id.sort_time_desc -> SortType.TimeDESC
            R.id.sort_time_asc -> SortType.TimeASC
            R.id.menu_settings -> { startActivity(Intent(this, Settings::class.java)); return true }
            R.id.menu_backup -> { startActivity(Intent(this, BackupActivity::class.java)); return true }
            R.id.menu_import -> { startActivity(Intent(this, GPXImportActivity::class.java)); return true }
            R.id.menu_join -> {
                startActivity(Intent(this, GPSLogJoin::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // The choice is stored before loadList because loadList reads SortType back from
        // preferences; it also persists for later launches.
        AppPreferences["SortType"] = sortType.type
        loadList()
        return true
    }
}
