/*
 * Lets the user pick several recorded GPS logs, preview them together on a Google map, and export
 * them joined into one GPX-style file shared through a chooser. updateList fills the selectable
 * list on a worker thread. Preview and join both go through loadSelectedGPSLogs on a worker
 * thread, which pages locations and waypoints out of the database. setupMap then runs on the main
 * thread to draw the route, markers and camera bounds. The flags isLoadingGPSLog,
 * isLoadingGPSLogBeforeJoining and isNowJoining are shared by these paths and stop overlapping
 * loads, exports and leaving the screen. Joining needs premium status, a positive LogJoinItem
 * count, or a watched rewarded ad that raises that count.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.Extension.ChangeMapType
import selrolio.com.routehistory.OriginalClass.GPX
import selrolio.com.routehistory.adapter.SelectLogJoinListData
import selrolio.com.routehistory.adapter.SelectLogJoinRecyclerViewAdapter
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.LogJoinViewGPSLog
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkDarkMode
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.functions.getSimpleDateFormat
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.WayPointData

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import java.io.File
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.concurrent.thread

/**
 * The map arrives asynchronously in onMapReady, so each method that touches map first checks
 * this::map.isInitialized and quietly does nothing before then.
 */
class GPSLogJoin: AppCompatActivity(), OnMapReadyCallback {
    lateinit var adView: AdView
    lateinit var database: AppDatabase
    protected lateinit var map: GoogleMap
    lateinit var recyclerView: RecyclerView
    lateinit var viewManager: RecyclerView.LayoutManager
    lateinit var viewAdapter: SelectLogJoinRecyclerViewAdapter
    lateinit var mapFragment: SupportMapFragment
    lateinit var searchProgressBar: ProgressBar
    /**
     * One polyline holds the route of every selected log; setupMap removes it and draws a new one
     * on each redraw.
     */
    var polyline: Polyline? = null
    /**
     * The start and goal pin descriptors are built from drawables on first use and reused after
     * that.
     */
    var startImage: BitmapDescriptor? = null
    var goalImage: BitmapDescriptor? = null
    /**
     * The start and goal markers are created once and then moved, shown or hidden rather than
     * recreated.
     */
    var startMarker: Marker? = null
    var goalMarker: Marker? = null
    /**
     * Stays null until a load succeeds, and again after the ad is shown or fails to show;
     * rewardedAdControll chooses its dialog by this null check.
     */
    var rewardedAd: RewardedAd? = null

    /**
     * Backs the adapter, so adapter positions index into it; it is replaced only inside a
     * main-thread post in updateList.
     */
    var selectLogList = ArrayList<SelectLogJoinListData>()
    /**
     * Logs loaded for preview and export, in selection order; loadSelectedGPSLogs swaps in a new
     * list instead of appending.
     */
    var gpsLogs = ArrayList<LogJoinViewGPSLog>()
    /**
     * Waypoints of every loaded log; their markers start as null and are created lazily by
     * setWaypoint.
     */
    var waypoints = ArrayList<WayPointData>()

    /**
     * Guards in the load and draw methods check this, and it is cleared only after gpsLogs has
     * been swapped.
     */
    var isLoadingGPSLog = false
    /**
     * True only while tapJoin reloads data before an export; back and up navigation are blocked
     * during that time.
     */
    var isLoadingGPSLogBeforeJoining = false
    /**
     * True from the format choice until the share chooser has been launched; it blocks new loads,
     * clearing the selection and leaving the screen.
     */
    var isNowJoining = false

    /**
     * These sentinels lie outside every valid coordinate, so the first point sets both the min and
     * the max: with latitude 35.0, 9999 > 35 makes the min 35 and -9999 < 35 makes the max 35.
     */
    var minLatitude = 9999.0
    var minLongitude = 9999.0
    var maxLatitude = -9999.0
    var maxLongitude = -9999.0
    /**
     * Padding in pixels for the camera bounds; setMapCamera sets it to 0 for good once the map
     * view is too small for it.
     */
    var boundsPadding = 150

    /**
     * Kept as a field so that onActivityResult can delete the shared file after the chooser
     * returns.
     */
    var exportFileName = ""
    /**
     * Created while the activity is constructed on the main thread, so the blocks that worker
     * threads post through it run on the main thread.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws here if getInstance returns null.
        database = AppDatabase.getInstance(applicationContext)!!

        setContentView(R.layout.activity_log_join)

        // The banner always loads; onResume only switches whether it is visible.
        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Loads early so that an ad may be ready by the time rewardedAdControll needs one.
        createAndLoadRewardedAd()

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        searchProgressBar = findViewById(R.id.search_progressBar)

        // Taps that come before the map is ready are ignored.
        findViewById<ImageView>(R.id.maptype_change).setOnClickListener {
            if (this::map.isInitialized) {
                ChangeMapType(map)
            }
        }
        // Flips the stored preference, then setWaypoint applies the change to the markers and the
        // icon alpha; while loading, or before the map is ready, setWaypoint returns early and the
        // alpha keeps its old value.
        findViewById<ImageView>(R.id.set_waypoint).setOnClickListener {
            AppPreferences.set("WaypointsVisible", !(AppPreferences.get("WaypointsVisible") as Boolean))
            setWaypoint()
        }
        // The icon starts fully opaque when waypoints are shown and at half alpha when they are
        // hidden.
        if (AppPreferences.get("WaypointsVisible") as Boolean) {
            findViewById<ImageView>(R.id.set_waypoint).alpha = 1.0f
        } else {
            findViewById<ImageView>(R.id.set_waypoint).alpha = 0.5f
        }

        viewManager = LinearLayoutManager(this)
        viewAdapter = SelectLogJoinRecyclerViewAdapter(selectLogList)
        recyclerView = findViewById<RecyclerView>(R.id.gps_log_list).apply {
            setHasFixedSize(false)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter
        }
        val dividerItemDecoration = DividerItemDecoration(this, RecyclerView.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        // The list starts empty and fills once the background read in updateList posts its rows.
        updateList()

        // Positions become log ids on the main thread, where selectLogList changes; the worker
        // then loads them and posts setupMap. If loadSelectedGPSLogs returns early because a load
        // or export is running, setupMap still runs and either skips itself or redraws the current
        // gpsLogs.
        findViewById<Button>(R.id.preview_button).setOnClickListener {
            val selectItemList = viewAdapter.getSelectedItemPositions()
            var selectItemIdList = ArrayList<String>()
            selectItemList.forEach {
                selectItemIdList.add(selectLogList.get(it).id)
            }
            thread {
                loadSelectedGPSLogs(selectItemIdList)
                handler.post {
                    setupMap()
                }
            }
        }

        // Clearing the selection is refused while data is loading or an export is running.
        findViewById<Button>(R.id.none_button).setOnClickListener {
            if (!isNowJoining && !isLoadingGPSLog) {
                viewAdapter.selectedItemClear()
                viewAdapter.notifyDataSetChanged()
            }
        }

        findViewById<Button>(R.id.join_button).setOnClickListener {
            tapJoin()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, so a change to the no-ads status
        // takes effect without recreating the activity.
        if (checkNoAds()) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Runs for every request code and deletes the exported file named by exportFileName from
        // filesDir once the share chooser returns.
        File(applicationContext.filesDir, exportFileName).delete()
    }

    /**
     * The callback either stores the loaded ad or clears the field, so rewardedAd always reflects
     * the latest load attempt.
     */
    fun createAndLoadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d("debug Ad", "RewardedAd was loaded.")
                    rewardedAd = ad
                }
            })
    }

    /**
     * The full-screen callback is attached before show is called, so dismissal and failure are
     * handled even for the first display.
     */
    private fun showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd?.apply {
                fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d("debug Ad", "Ad was clicked.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d("debug Ad", "Ad dismissed fullscreen content.")
                        // A shown rewarded ad cannot be used again, so the field is cleared and a
                        // new ad is loaded right away.
                        rewardedAd = null

                        createAndLoadRewardedAd()

                        // If the reward has already raised LogJoinItem by the time the ad closes,
                        // the join starts again through tapJoin, so the user does not have to tap
                        // Join a second time.
                        val item = AppPreferences.get("LogJoinItem") as Int
                        if (item > 0) {
                            tapJoin()
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError:AdError) {
                        // Called when ad fails to show.
                        Log.e("debug Ad", "Ad failed to show fullscreen content.")
                        // A failed show also drops the ad and requests a fresh one; no reward is
                        // credited in this case.
                        rewardedAd = null

                        createAndLoadRewardedAd()
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("debug Ad", "Ad recorded an impression.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("debug Ad", "Ad showed fullscreen content.")
                    }
                }
            }
        }

        if (rewardedAd != null) {
            rewardedAd?.show(this) {
                Log.d("debug Ad", "Reward Get")
                // A negative stored count is first raised to zero, then the reward amount is
                // added; for example, -2 with an amount of 1 is stored as 1, not -1.
                var item = AppPreferences.get("LogJoinItem") as Int
                if (item < 0) {
                    item = 0
                }
                item += it.amount
                AppPreferences.set("LogJoinItem", item, true)
            }
        } else {
            Log.d("debug Ad", "The rewarded ad wasn't ready yet.")
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        if (checkDarkMode(this.application)) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark))
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        }
        map.isIndoorEnabled = false

        val latitude = (AppPreferences.get("LastLocationLatitude") as String).toDouble()
        val longitude =(AppPreferences.get("LastLocationLongitude") as String).toDouble()
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))

        map.mapType = AppPreferences.get("MapType") as Int
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false keeps the activity open; up navigation is refused with a dialog while a
        // pre-join load or an export is running.
        if (isLoadingGPSLogBeforeJoining) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error1))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
            return false
        }

        if (isNowJoining) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error4))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
            return false
        }
        // finish is called explicitly so that leaving works even when no parent activity is
        // declared.
        this.finish()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // During a pre-join load, back is ignored with no dialog; during an export, a dialog
        // explains why.
        if (isLoadingGPSLogBeforeJoining) {
            return
        }

        if (isNowJoining) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error4))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
            return
        }
        super.onBackPressed()
    }

    /**
     * Reads every log on a worker thread, skips the one whose id equals
     * LocationManagerService.nowRecordingUUID, and titles each row with its stored title or, if
     * that is null, its start time formatted as yyyy-MM-dd HH:mm:ss.
     */
    fun updateList() {
        thread {
            val logs = database.gpsLogDao().getAllListNoMemo()
            val rows = ArrayList<SelectLogJoinListData>()
            val date = getSimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
            for (log in logs) {
                if (log.id != LocationManagerService.nowRecordingUUID) {
                    val logItem = SelectLogJoinListData("", "", -1)
                    logItem.id = log.id
                    val title = date.format(Date(log.logStartDate))
                    if (log.title != null) {
                        logItem.title = log.title as String
                    } else {
                        logItem.title = title
                    }
                    rows.add(logItem)
                }
            }
            // The rows read here are handed to the list on the main thread, which then shows them.
            handler.post {
                selectLogList.clear()
                selectLogList.addAll(rows)
                viewAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Must run on the main thread because it touches map objects. The locations of all logs are
     * joined in selection order into one polyline, so the last point of one log connects directly
     * to the first point of the next, and the bounds grow as each point is added.
     */
    internal fun setupMap() {
        if (isLoadingGPSLog) {
            return
        }

        if (!this::map.isInitialized) {
            return
        }

        // The bounds are reset on every redraw, so the camera fits only the logs loaded now.
        minLatitude = 9999.0
        minLongitude = 9999.0
        maxLatitude = -9999.0
        maxLongitude = -9999.0

        val lineA = AppPreferences.get("RouteAlphaColor") as Int
        val lineR = AppPreferences.get("RouteRedColor") as Int
        val lineG = AppPreferences.get("RouteGreenColor") as Int
        val lineB = AppPreferences.get("RouteBlueColor") as Int
        val width = AppPreferences.get("RouteWidth") as Float

        polyline?.remove()
        if (gpsLogs.size > 0) {
            polyline = map.addPolyline(
                PolylineOptions()
                    .width(width)
                    .color(Color.argb(lineA, lineR, lineG, lineB))
                    .geodesic(false)
            )
            // The points are gathered into this list and assigned back to the polyline in one step
            // after both loops finish.
            var points = polyline?.points

            for (log in gpsLogs) {
                for (locationData in log.locations) {
                    points?.add(LatLng(locationData.latitude, locationData.longitude))
                    setLatLngMinMax(locationData.latitude, locationData.longitude)
                }
            }
            polyline?.points = points
        }

        // Waypoints and start/goal markers are refreshed after the route, and they use the same
        // gpsLogs and waypoints that were just drawn.
        setWaypoint()
        setStartGoalMarker()

        // The camera move is posted as a later main-thread message, so it runs after the current
        // work, including layout of the map view. When no polyline was ever drawn, the camera
        // stays where it is.
        if (polyline != null) {
            handler.post {
                setMapCamera()
            }
        }
    }

    /**
     * Widens the running bounding box to include one point. Each coordinate is compared
     * separately, so a single point can change one, two or more of the four limits.
     */
    private fun setLatLngMinMax(latitude: Double, longitude: Double) {
        if (minLatitude > latitude) {
            minLatitude = latitude
        }
        if (maxLatitude < latitude) {
            maxLatitude = latitude
        }

        if (minLongitude > longitude) {
            minLongitude = longitude
        }
        if (maxLongitude < longitude) {
            maxLongitude = longitude
        }
    }

    /**
     * Out-of-range values, including untouched sentinels, are replaced by world limits. For
     * example, with no points, maxLatitude -9999 is below -90 and becomes 90, minLongitude 9999
     * becomes -180, and maxLongitude -9999 becomes 180.
     */
    private fun setMapCamera() {
        if (!this::map.isInitialized) {
            return
        }

        if (minLatitude < -90.0 || 90.0 < minLatitude) {
            minLatitude = -90.0
        }
        if (maxLatitude < -90.0 || 90.0 < minLatitude) {
            maxLatitude = 90.0
        }
        if (minLongitude < -180.0 || 180.0 < minLongitude) {
            minLongitude = -180.0
        }
        if (maxLongitude < -180.0 || 180.0 < maxLongitude) {
            maxLongitude = 180.0
        }

        // The padding is kept only if the map view is wider and taller than twice its value; with
        // 150 that means more than 300 px each way. Otherwise it drops to 0 and stays there for
        // the life of the activity.
        if (((mapFragment.view?.width ?: 0) > boundsPadding * 2) && ((mapFragment.view?.height ?: 0) > boundsPadding * 2)) {
        } else {
            boundsPadding = 0
        }
        Log.d("debug", "padding:"+boundsPadding)

        // LatLngBounds takes the southwest corner first (minimums) and the northeast corner second
        // (maximums).
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
            LatLngBounds(LatLng(minLatitude, minLongitude), LatLng(maxLatitude, maxLongitude)), boundsPadding)
        )
    }

    /**
     * The start pin sits on the first location of the first log, and the goal pin on the last
     * location of the last log. first() and last() throw NoSuchElementException if either of those
     * logs has no locations.
     */
    private fun setStartGoalMarker() {
        if (isLoadingGPSLog) {
            return
        }

        if (!this::map.isInitialized) {
            return
        }

        if (gpsLogs.size > 0) {
            // toBitmap converts the vector drawable to a bitmap; the non-null assertion throws if
            // the drawable cannot be loaded.
            if (startImage == null) {
                val startPin = ContextCompat.getDrawable(applicationContext, R.drawable.ic_startpin)?.toBitmap()
                startImage = BitmapDescriptorFactory.fromBitmap(startPin!!)
            }
            if (goalImage == null) {
                val goalPin = ContextCompat.getDrawable(applicationContext, R.drawable.ic_goalpin)?.toBitmap()
                goalImage = BitmapDescriptorFactory.fromBitmap(goalPin!!)
            }

            val startPos = LatLng(gpsLogs.first().locations.first().latitude, gpsLogs.first().locations.first().longitude)
            val goalPos = LatLng(gpsLogs.last().locations.last().latitude, gpsLogs.last().locations.last().longitude)

            if (startMarker != null) {
                startMarker?.isVisible = true
                startMarker?.position = startPos
            } else {
                startMarker = map.addMarker(
                    MarkerOptions()
                        .position(startPos)
                        .flat(true)
                        .anchor(0.5f, 0.5f)
                        .icon(startImage)
                )
            }

            if (goalMarker != null) {
                goalMarker?.isVisible = true
                goalMarker?.position = goalPos
            } else {
                goalMarker = map.addMarker(
                    MarkerOptions()
                        .position(goalPos)
                        .flat(true)
                        .anchor(0.5f, 0.5f)
                        .icon(goalImage)
                )
            }
        } else {
            // With nothing loaded, existing markers are hidden instead of removed, so they can be
            // reused later.
            startMarker?.isVisible = false
            goalMarker?.isVisible = false
        }
    }

    /**
     * Applies the stored visibility preference to every waypoint marker and to the toolbar icon
     * alpha.
     */
    private fun setWaypoint() {
        if (isLoadingGPSLog) {
            return
        }

        if (!this::map.isInitialized) {
            return
        }

        var isShow = AppPreferences.get("WaypointsVisible") as Boolean

        // An existing marker only changes visibility. A missing one is created with a hue taken
        // from the route colour, so the waypoints match the line.
        waypoints.forEach {
            if (it.marker != null) {
                it.marker?.isVisible = isShow
            } else {
                val lineR = AppPreferences.get("RouteRedColor") as Int
                val lineG = AppPreferences.get("RouteGreenColor") as Int
                val lineB = AppPreferences.get("RouteBlueColor") as Int

                it.marker = map.addMarker(
                    MarkerOptions()
                        .position(LatLng(it.waypoint.location.latitude, it.waypoint.location.longitude))
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .visible(isShow)
                        .icon(BitmapDescriptorFactory.defaultMarker(getRGBtoHUE(lineR, lineG, lineB)))
                )
            }
        }
        if (isShow) {
            findViewById<ImageView>(R.id.set_waypoint).alpha = 1.0f
        } else {
            findViewById<ImageView>(R.id.set_waypoint).alpha = 0.5f
        }
    }

    /**
     * Runs on a worker thread. For each id it reads locations in pages of
     * Constants.loadLocationDataInterval, along with that log's waypoints. It builds a new list
     * and swaps it into gpsLogs only at the end, so that readers see either the old set or the
     * full new one.
     */
    internal fun loadSelectedGPSLogs(idList: ArrayList<String>) {
        var tempLogJoinViewGPSLog = ArrayList<LogJoinViewGPSLog>()
        var tempLocationData = ArrayList<LocationData>()

        // The temporary lists are built before this guard, but nothing is changed when a load or
        // export is already running.
        if (isLoadingGPSLog || isNowJoining) {
            return
        }
        isLoadingGPSLog = true

        // Marker removal is posted to the main thread because that is where map objects are used.
        // Each posted block already holds its own marker, so clearing the list right away does not
        // stop the removal.
        waypoints.forEach {
            handler.post {
                it.marker?.remove()
            }
        }
        waypoints.clear()

        handler.post {
            if (this::searchProgressBar.isInitialized) {
                searchProgressBar.visibility = View.VISIBLE
                searchProgressBar.max = 100
                searchProgressBar.progress = 0
            }
        }

        // The loop returns one id at a time, and ids are read in the order they were selected.
        idList.forEach {
            val maxCount = database.gpsLogDao().getGPSLocationsMaxNoById(it) + 1
            // The buffer is reused for each log, so it is copied into a new ArrayList and each
            // LogJoinViewGPSLog keeps its own locations.
            tempLocationData.clear()
            // Page count example: a highest stored number of 2499 gives maxCount 2500; with an
            // interval of 1000, intCount is 2, so the loop reads offsets 0, 1000 and 2000, which
            // is three queries covering all 2500 rows.
            val intCount = maxCount / Constants.loadLocationDataInterval
            for (i in 0..intCount) {
                val dbLogs = database.gpsLogDao().getGPSLocationByIdLimitOffset(
                    it,
                    Constants.loadLocationDataInterval,
                    i * Constants.loadLocationDataInterval
                )
                tempLocationData.addAll(dbLogs)
            }
            tempLogJoinViewGPSLog.add(
                LogJoinViewGPSLog(
                    id = it,
                    locations = ArrayList<LocationData>(tempLocationData),
                    lineColor = 0
                )
            )

            val tempWaypoints = database.gpsLogDao().getWaypointsById(it)
            tempWaypoints.forEach {
                waypoints.add(
                    WayPointData(
                        waypoint = it,
                        marker = null
                    )
                )
            }

            handler.post {
                // Integer division sets the step: with 3 logs it is 33, so the bar reads 0, 33 and
                // 66 after each log finishes. indexOf returns the first match, so a duplicated id
                // reports the position of its first copy.
                val rawProgress = 100 / idList.size
                if (this::searchProgressBar.isInitialized) {
                    searchProgressBar.progress = idList.indexOf(it) * rawProgress
                }
            }
        }

        // Waypoints were appended during the loop, but the locations become visible only here, and
        // the flag clears afterwards.
        gpsLogs.clear()
        gpsLogs = tempLogJoinViewGPSLog
        isLoadingGPSLog = false
        handler.post {
            if (this::searchProgressBar.isInitialized) {
                searchProgressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Checks run in a fixed order: a load in progress, no selection, a single selection (a join
     * needs two or more logs), and an export in progress. Only after all of them pass are the
     * selected ids gathered and loaded.
     */
    private fun tapJoin() {
        if (isLoadingGPSLog) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error1))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        } else if (viewAdapter.getSelectedItemCount() <= 0) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error2))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        } else if (viewAdapter.getSelectedItemCount() == 1) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error3))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        } else if (isNowJoining) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.log_join_error4))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        } else {
            val selectItemList = viewAdapter.getSelectedItemPositions()
            var selectItemIdList = ArrayList<String>()
            selectItemList.forEach {
                selectItemIdList.add(selectLogList.get(it).id)
            }
            thread {
                var needSetupMap = false
                // Loaded logs match the selection only if the ids agree position by position;
                // loaded [a, b] with selected [b, a] counts as different and forces a reload.
                if (gpsLogs.size == selectItemIdList.size) {
                    gpsLogs.forEachIndexed { index, logJoinViewGPSLog ->
                        if (logJoinViewGPSLog.id != selectItemIdList.get(index)) {
                            needSetupMap = true
                        }
                    }
                    if (needSetupMap) {
                        Log.d("tapJoin", "読み込み済みデータと選択データが一致しないためデータ読み込み")
                        // The flag is set only around the load, so back and up are blocked while
                        // the data for the join is read.
                        isLoadingGPSLogBeforeJoining = true
                        loadSelectedGPSLogs(selectItemIdList)
                        isLoadingGPSLogBeforeJoining = false
                    }
                } else {
                    Log.d("tapJoin", "データ読み込み")
                    isLoadingGPSLogBeforeJoining = true
                    loadSelectedGPSLogs(selectItemIdList)
                    isLoadingGPSLogBeforeJoining = false
                    needSetupMap = true
                }
                // Back on the main thread, the map is redrawn only if new data was loaded. Export
                // then goes ahead with premium or a positive LogJoinItem count; otherwise the
                // rewarded-ad offer is shown.
                handler.post {
                    if (needSetupMap) {
                        setupMap()
                    }

                    if (checkPremiumAddon()) {
                        joinAlert()
                    } else {
                        val item = AppPreferences.get("LogJoinItem") as Int
                        if (item > 0) {
                            joinAlert()
                        } else {
                            rewardedAdControll()
                        }
                    }
                }
            }
        }
    }

    /**
     * Both choices write the same GPX content through exportGPX; they differ only in the file
     * extension.
     */
    private fun joinAlert() {
        val items = arrayOf<CharSequence>("GPX", "XML")
        AlertDialog.Builder(this).apply {
            setTitle(resources.getString(R.string.select_file_format))
            setItems(items) { _, which ->
                // 選択されたときの処理
                when (items[which]) {
                    "GPX" -> {
                        exportGPX(".gpx")
                    }
                    "XML" -> {
                        exportGPX(".xml")
                    }
                }
            }
            setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
        }.show()
    }

    /**
     * With an ad ready, the user must confirm before it is shown; without one, only an information
     * dialog appears and nothing more happens.
     */
    private fun rewardedAdControll() {
        if (rewardedAd != null) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.rewardedAd_show_confirmation_title))
                .setMessage(resources.getString(R.string.log_join_rewardedAd_will_show_confirm))
                .setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                    showRewardedAd()
                }
                .show()
        } else {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.rewardedAd_not_loaded_title))
                .setMessage(resources.getString(R.string.rewardedAd_not_loaded_message))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        }
    }

    /**
     * isNowJoining is set on the main thread before the worker starts. The file name is LogJoin,
     * then the first location's time as yyyyMMdd-HHmmss, then the extension, so it needs at least
     * one location in the first log.
     */
    private fun exportGPX(fileExtension: String = ".gpx") {
        isNowJoining = true

        exportFileName = "LogJoin" + getDateTime(gpsLogs.first().locations.first().time, "yyyyMMdd-HHmmss") + fileExtension

        thread {
            // use closes and flushes the writer before the file is shared, so the receiving app
            // reads the complete content.
            OutputStreamWriter(
                File(applicationContext.filesDir, exportFileName).outputStream(),
                Charsets.UTF_8
            ).use { createGPXFile(it) }
            val exportFile = File(applicationContext.filesDir, exportFileName)
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            val exportUri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".fileprovider",
                exportFile
            )

            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, exportUri)
                type = "text/xml"
                // The read grant lets the app that receives the share open the private file
                // through the content URI.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            // Request code 2000 brings control back to onActivityResult, which deletes the file
            // once the chooser returns.
            startActivityForResult(Intent.createChooser(intent, null), 2000)

            // Without premium, one LogJoinItem is used as soon as the chooser is launched, whether
            // or not anything is shared; the count never goes below 0, so 1 becomes 0 and so does
            // 0.
            if (!checkPremiumAddon()) {
                var item = AppPreferences.get("LogJoinItem") as Int
                item -= 1
                if (item < 0) {
                    item = 0
                }
                AppPreferences.set("LogJoinItem", item, true)
            }

            // The flag clears once the chooser has been launched, not when sharing ends.
            isNowJoining = false
        }
    }

    /**
     * Writes all waypoints first, then one track with a single segment that holds every location
     * of every loaded log in order, so the joined logs form one continuous segment. Times are
     * formatted in UTC with a trailing Z, and null waypoint names or descriptions are written as
     * empty strings. Each start call is matched by its end call in nested order.
     */
    private fun createGPXFile(fileWriter: OutputStreamWriter) {
        GPX(fileWriter).apply {
            initGPXFile()

            insertStartGPX()

            waypoints.forEach {
                insertStartWayPoint(it.waypoint.location.latitude, it.waypoint.location.longitude)
                insertTime(getDateTime(it.waypoint.location.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                insertElevation(it.waypoint.location.altitude)
                insertName(it.waypoint.name ?: "")
                insertDescription(it.waypoint.description ?: "")
                insertEndWayPoint()
            }

            insertStartTrack()
            insertStartTrackSegment()

            gpsLogs.forEach {
                it.locations.forEach {
                    insertStartTrackPoint(it.latitude, it.longitude)
                    insertTime(getDateTime(it.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                    insertElevation(it.altitude)
                    insertEndTrackPoint()
                }
            }

            insertEndTrackSegment()
            insertEndTrack()

            insertEndGPX()
        }
    }
}
