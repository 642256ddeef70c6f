/*
 * Shows one GPS log from a cloud backup on a Google map. The log comes either from a document
 * passed in the intent or from a storage download URL. onCreate starts loading the CSV backup
 * while the views and the map are set up. importLogData fills gpsLog, waypoints and tags on a
 * worker thread. Once isLoadLogData is set and the first global layout has run, setupMap and
 * updateScreenLogData draw the route, markers and detail panel on the main thread. With the
 * premium add-on, a playback mode moves a marker along the track from a seek bar, and a log-edit
 * mode draws only the range picked on a two-thumb slider.
 */
package selrolio.com.routehistory.cloud

import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import selrolio.com.routehistory.CustomView.CloudLogDetail
import selrolio.com.routehistory.Dialog.TagItemDecoration
import selrolio.com.routehistory.Extension.ChangeMapType
import selrolio.com.routehistory.Extension.removeSpaceAndNewLine
import selrolio.com.routehistory.OriginalClass.GPX
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.SelectedTagsRecyclerViewAdapter
import selrolio.com.routehistory.data.FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkDarkMode
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.functions.getMeterFeet
import selrolio.com.routehistory.functions.getMeterToFeet
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.functions.getSimpleDateFormat
import selrolio.com.routehistory.functions.getSpeedLineColor
import selrolio.com.routehistory.functions.getStringToDate
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.timeTransformation
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.CloudBackUpVer1
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.GroupId
import selrolio.com.routehistory.global.WayPointData
import selrolio.com.routehistory.global.getGroupIdStringById
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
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
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import com.opencsv.CSVReader
import io.apptik.widget.MultiSlider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.ceil

class CloudLogViewActivity : AppCompatActivity(),OnMapReadyCallback {
    /**
     * Set in onCreate and used only by registerToLocal, which copies the loaded log into the local
     * database.
     */
    lateinit var database: AppDatabase
    /**
     * Read from the intent only when no log document was passed. It is used twice: as a Firebase
     * Storage reference and as a plain HTTPS address for the header check and the download.
     */
    var downloadUrl: String? = null
    /**
     * When present, the log is fetched by its file_path, and the share menu also offers the
     * download-URL option.
     */
    var logDocument: FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc? = null
    /**
     * Becomes true on the main thread after the CSV has been read. Drawing, the chart, the share
     * menu and log edit all check it, so none of them run on a half-filled log.
     */
    var isLoadLogData = false
    lateinit var mapFragment: SupportMapFragment
    /**
     * Assigned only in onMapReady. The log can finish loading before the map is ready, so most
     * drawing methods check isInitialized first.
     */
    protected lateinit var map: GoogleMap
    /**
     * The start and goal markers are created once and then only moved. The marker click listener
     * compares against both of them.
     */
    var startMarker: Marker? = null
    var goalMarker: Marker? = null
    lateinit var toolbarTitle: TextView
    lateinit var logDetail: CloudLogDetail
    lateinit var lineChart: LineChart
    lateinit var topMenu: FlexboxLayout
    lateinit var adView: AdView
    /**
     * Visibility of the detail panel and the chart, saved when playback or log edit opens and put
     * back when it closes.
     */
    var logDetailVisibility = View.GONE
    var lineChartVisibility = View.GONE
    /**
     * Pin icons, built lazily from drawables on the first call of setStartGoalMarker and reused
     * after that.
     */
    var startImage: BitmapDescriptor? = null
    var goalImage: BitmapDescriptor? = null
    /**
     * Speed-colored route segments. They are built once and afterwards only shown or hidden when
     * the color mode changes.
     */
    var polylines = ArrayList<Polyline>()
    /**
     * Set from a handler post that is queued after every segment's addPolyline post. Because the
     * handler runs posts in order, it becomes true only once all segments are on the map.
     */
    var isGpsLogSpeedLineLoad = false

    /**
     * Bounding box of the drawn points. The sentinels lie outside every valid coordinate, so the
     * first point replaces them. The box only grows and is never reset.
     */
    var minLatitude = 9999.0
    var minLongitude = 9999.0
    var maxLatitude = -9999.0
    var maxLongitude = -9999.0

    /**
     * Map padding in pixels for fitting the route. setMapCamera sets it to 0 for good once the map
     * view is too small for it.
     */
    var boundsPadding = 150

    /**
     * Kept in a field so the export result callback can delete the same file it wrote.
     */
    var gpxFileName = ""

    var gpsLog : GPSLog? = null

    /**
     * Filled during import. Each entry's marker stays null until setWaypoint adds it to the map.
     */
    var waypoints = ArrayList<WayPointData>()
    /**
     * Tags read from the backup. They are shown in the detail panel, written into GPX metadata and
     * stored by registerToLocal.
     */
    var tags = ArrayList<GPSTag>()
    lateinit var bottomMenu: FlexboxLayout
    lateinit var playbackMenu: FlexboxLayout
    lateinit var playbackInfo:LinearLayout
    /**
     * True while the playback timer is running.
     */
    var playbackFlag = false
    /**
     * When true, followLocation moves the camera with the playback marker.
     */
    var playbackFollowFlag = true
    var playbackLoopFlag = false
    /**
     * Number of points the seek bar advances on each timer tick, cycling from 1 to 10.
     */
    var playbackStep = 1
    /**
     * Speed multiplier from 1 to 10. The tick interval and the marker animation length are both
     * playbackDefaultSpeed divided by it, e.g. 1000 / 4 = 250 ms.
     */
    var playbackSpeed = 1L
    var playbackDefaultSpeed = 1000L
    lateinit var locationSeekBar: SeekBar
    lateinit var locationRecordTime: TextView
    lateinit var locationTime: TextView
    lateinit var locationDistance: TextView
    lateinit var playStop: ImageView
    lateinit var follow: ImageView
    lateinit var loop: ImageView
    lateinit var step: Button
    lateinit var speed: Button
    /**
     * True while the playback menu is open.
     */
    var playbackApplicationFlag = false

    var userPositionMarker: Marker? = null
    var polyline: Polyline? = null
    /**
     * Length in meters of the range selected in log edit, recomputed by setPolyline. The speed
     * worker thread declares its own local of the same name.
     */
    var distance = 0.0f
    /**
     * Distance walked up to the current seek position. playBack keeps it up to date by adding or
     * subtracting only the legs between the previous and the new position.
     */
    var playbackDistance = 0.0f

    var userPositionBitmap: BitmapDescriptor? = null

    /**
     * The running marker animation. It is canceled before the next one starts, so two animations
     * never move the marker at once.
     */
    var animator: ValueAnimator? = null

    /**
     * playBack compares the current seek position with the previous one to know which legs to add
     * or subtract.
     */
    var playbackCurrentPosition = 0
    var playbackBeforePosition = 0

    /**
     * True when the last seek bar change came from the user's finger. The marker then jumps
     * instead of animating.
     */
    var locationSeekBarTouchFlag = false

    lateinit var logEditMenu: FlexboxLayout
    lateinit var logEditInfo: LinearLayout
    lateinit var logEditDistance: TextView
    lateinit var logEditTime: TextView
    lateinit var logEditStart: TextView
    lateinit var logEditEnd: TextView
    /**
     * True while log edit is open. setPolyline and setStartGoalMarker then use only the selected
     * range.
     */
    var logEditApplicationFlag = false
    lateinit var twoPointLocationSlider: MultiSlider
    /**
     * -1 means the range has not been set yet. The first opening of log edit replaces it with the
     * last point index.
     */
    var logEditEndPosition = -1
    var logEditStartPosition = 0
    /**
     * Duration of the selected range: the end point's time minus the start point's time.
     */
    var time = 0L

    lateinit var selectedTagsViewAdapter: SelectedTagsRecyclerViewAdapter

    /**
     * Created while the activity is constructed, so it posts to the main thread. Worker threads
     * use it for every map and view update.
     */
    val handler = Handler()
    // The receiver waiting for a log download, while one is registered
    private var downloadReceiver: BroadcastReceiver? = null

    // Worker thread that builds the speed-colored route; started only once
    var threadSetPolyline: Thread? = null

    /**
     * Chooser launcher used by shareDownloadURL. Its result is ignored.
     */
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

    }

    /**
     * The loading step runs before setContentView. Its results reach the views only through
     * main-thread work that readLogFile posts later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = AppDatabase.getInstance(applicationContext)!!
        // Null when no document extra was passed. In that case the download URL extra is used
        // instead.
        logDocument = intent.getSerializableExtra(EXTRA_DATA_LOGDOCUMENTDATA) as FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc?
        if (logDocument==null) {
            downloadUrl = intent.getStringExtra(EXTRA_DATA_CLOUDSTORAGEDOWNLOADURL)
        }
        Log.d("debug-cloud","logDocument:${logDocument}")
        loadLogFileFromStorage()
        setContentView(R.layout.activity_cloudlogview)
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbarTitle = findViewById(R.id.my_toolbar_title)

        topMenu = findViewById(R.id.top_menu)
        adView = findViewById(R.id.adView)
        // An ad is always requested. onResume decides whether the ad view is shown.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        lineChart = findViewById(R.id.lineChart)
        logDetail = findViewById(R.id.log_detail)
        val shareButton: ImageView = findViewById(R.id.shareButton)
        shareButton.setOnClickListener {
            setShare()
        }

        val editButton: ImageView = findViewById(R.id.editButton)
        // Toggles the detail panel with a 200 ms fade. Opening it fades out a visible chart, so
        // only one of the two covers the map. Both end as INVISIBLE, not GONE.
        editButton.setOnClickListener {
            if (logDetail.visibility != View.VISIBLE) {
                logDetail.alpha = 0f
                logDetail.visibility = View.VISIBLE
                logDetail.animate()
                    .alpha(1f)
                    .setDuration(200)
                if (lineChart.visibility==View.VISIBLE) {
                    lineChart.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction {
                            lineChart.visibility = View.INVISIBLE
                        }
                }
            } else {
                logDetail.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction {
                        logDetail.visibility = View.INVISIBLE
                    }
            }
        }

        val chartButton: ImageView = findViewById(R.id.chartButton)
        // setLineChart fills the chart only while it is still empty, so the data is built on the
        // first tap and later taps only toggle visibility.
        chartButton.setOnClickListener {
            setLineChart()
            if (lineChart.visibility != View.VISIBLE) {
                lineChart.alpha = 0f
                lineChart.visibility = View.VISIBLE
                lineChart.animate()
                    .alpha(1f)
                    .setDuration(200)
                if (logDetail.visibility==View.VISIBLE) {
                    logDetail.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction{
                            logDetail.visibility = View.INVISIBLE
                        }
                }
            } else {
                lineChart.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction {
                        lineChart.visibility = View.INVISIBLE
                    }
            }
        }
        bottomMenu = findViewById(R.id.bottom_menu)
        playbackMenu = findViewById(R.id.playback_menu)
        playbackInfo = findViewById(R.id.playback_info)
        locationSeekBar = findViewById(R.id.locationSeekBar)
        locationRecordTime = findViewById(R.id.location_record_time_label)
        locationDistance = findViewById(R.id.location_distance_label)
        locationTime = findViewById(R.id.location_time_label)
        playStop = findViewById(R.id.play_stop)
        follow = findViewById(R.id.follow)
        loop = findViewById(R.id.loop)
        step = findViewById(R.id.playback_step)
        speed = findViewById(R.id.playback_speed)
        logEditMenu = findViewById(R.id.logEdit_menu)
        logEditInfo = findViewById(R.id.logEdit_info)
        logEditStart = findViewById(R.id.logEdit_start_label)
        logEditEnd = findViewById(R.id.logEdit_end_label)
        logEditDistance = findViewById(R.id.logEdit_distance_label)
        logEditTime = findViewById(R.id.logEdit_time_label)
        twoPointLocationSlider = findViewById(R.id.twoPointLocationSlider)
        // Without the add-on the bottom menu keeps its layout visibility and none of the playback
        // or log-edit controls get listeners.
        if (checkPremiumAddon()) {
            // Playback and log edit are premium features
            bottomMenu.visibility = View.VISIBLE
            val playbackImage: ImageView = findViewById(R.id.playback)
            playbackImage.setOnClickListener {
                startPlayback()
            }
            val logEditImage: ImageView = findViewById(R.id.logEdit)
            logEditImage.setOnClickListener {
                startLogEdit()
            }
            val playbackCloseImage: ImageView = findViewById(R.id.playback_close)
            playbackCloseImage.setOnClickListener {
                endPlayback()
            }
            val prevLocation: ImageView = findViewById(R.id.prev_location)
            prevLocation.setOnClickListener {
                // The SeekBar clamps the new value to its range. A change then reaches the
                // listener below, which runs playBack.
                locationSeekBar.progress = locationSeekBar.progress - 1
            }
            playStop.setOnClickListener {
                playAndStop()
            }
            val nextLocation: ImageView = findViewById(R.id.next_location)
            nextLocation.setOnClickListener {
                locationSeekBar.progress = locationSeekBar.progress + 1
            }
            follow.setOnClickListener {
                playbackFollow()
            }
            loop.setOnClickListener {
                playbackLoop()
            }
            step.setOnClickListener {
                playbackStep()
            }
            speed.setOnClickListener {
                playbackSpeed()
            }
            locationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The position comes from the seek bar for drags, the prev/next buttons and
                    // the timer alike. fromUser separates a finger drag from the others.
                    playbackCurrentPosition = progress
                    locationSeekBarTouchFlag = fromUser
                    gpsLog?.let {
                        Log.d("seekBar", "$progress size:${it.locations.size}")
                        playBack()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
            val logEditCloseImage: ImageView = findViewById(R.id.logEdit_close)
            logEditCloseImage.setOnClickListener {
                endLogEdit()
            }
            val prevLowerLocation: ImageView = findViewById(R.id.logEdit_lower_prev_location)
            prevLowerLocation.setOnClickListener {
                tapLowerPrevLocation()
            }
            val nextLowerLocation: ImageView = findViewById(R.id.logEdit_lower_next_location)
            nextLowerLocation.setOnClickListener {
                tapLowerNextLocation()
            }
            val prevUpperLocation: ImageView = findViewById(R.id.logEdit_upper_prev_location)
            prevUpperLocation.setOnClickListener {
                tapUpperPrevLocation()
            }
            val nextUpperLocation: ImageView = findViewById(R.id.logEdit_upper_next_location)
            nextUpperLocation.setOnClickListener {
                tapUpperNextLocation()
            }
            val logEditShareButton: ImageView = findViewById(R.id.logEdit_shareButton)
            logEditShareButton.setOnClickListener {
                setShare()
            }
            // Thumb 0 is the start of the range and thumb 1 its end. Both route and markers are
            // redrawn for the new range.
            twoPointLocationSlider.setOnThumbValueChangeListener { multiSlider, thumb, thumbIndex, value ->
                if (thumbIndex == 0) {
                    logEditStartPosition = value
                } else {
                    logEditEndPosition = value
                }
                setPolyline()
                setStartGoalMarker()
            }
        }
        val mapTypeChange: ImageView = findViewById(R.id.maptype_change)
        mapTypeChange.setOnClickListener {
            // The map may not be ready yet, in which case the tap does nothing.
            if (this::map.isInitialized) ChangeMapType(map)
        }
        val lineSpeedChange: ImageView = findViewById(R.id.lineSpeed_change)
        lineSpeedChange.setOnClickListener {
            // The preference is flipped before redrawing because setPolyline reads it.
            val changeFlag = AppPreferences.get("LineSpeedColor") as Boolean
            AppPreferences.set("LineSpeedColor",!changeFlag)
            setPolyline()
        }
        val waypointButton: ImageView = findViewById(R.id.set_waypoint)
        waypointButton.setOnClickListener {
            // Flips the stored waypoint visibility, then applies it to every marker.
            val waypointsVisible = AppPreferences.get("WaypointsVisible") as Boolean
            AppPreferences.set("WaypointsVisible",!waypointsVisible)
            setWaypoint()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume, so a change in the ad-free state shows up when the user returns.
        if (checkNoAds()) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes instead of navigating to a parent activity.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onDestroy() {
        // Drops any pending playbackTimer run and a download receiver still waiting, so neither
        // outlives the activity.
        handler.removeCallbacks(playbackTimer)
        downloadReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The dark or light style is picked from the app's dark mode check. The map type comes
        // from the saved preference.
        if (checkDarkMode(application)) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark))
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        }
        map.isIndoorEnabled = false
        map.mapType = AppPreferences.get("MapType") as Int

        // getInfoWindow returns null, so the map keeps its default frame and only the contents
        // come from the waypoint layout, with the marker title and snippet.
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View? {
                val infoView = layoutInflater.inflate(R.layout.waypoint_info_window, null)
                infoView.findViewById<TextView>(R.id.title).text = marker.title.toString()
                infoView.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)
                infoView.findViewById<TextView>(R.id.description).text = marker.snippet.toString()
                infoView.findViewById<TextView>(R.id.description).setTextColor(Color.GRAY)
                return infoView
            }

            override fun getInfoWindow(marker: Marker): View? {
                return null
            }
        })

        // Start and goal markers consume the click so that no info window opens
        map.setOnMarkerClickListener {
            if (it == goalMarker || it == startMarker) {
                return@setOnMarkerClickListener true
            } else {
                return@setOnMarkerClickListener false
            }
        }
        // Fitting the camera to bounds with padding needs the map view to have its size, so
        // drawing waits for the first layout. The listener removes itself and runs only once.
        // Whichever finishes second, the layout or readLogFile, calls setupMap.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                isRunGlobalLayoutListener = true
                setupMap()
                updateScreenLogData()
            }
        })
    }

    /**
     * Set once the first global layout has run. readLogFile checks it to decide whether it may
     * draw at once.
     */
    var isRunGlobalLayoutListener = false

    /**
     * Draws the route, the waypoints and the start and goal markers for a loaded, non-empty log.
     * The camera is set here only when a single polyline was drawn; the speed-colored path sets it
     * itself once its worker finishes.
     */
    private fun setupMap() {
        gpsLog?.let {
            if (isLoadLogData) {
                if (it.locations.size == 0) return
                setPolyline()
                setWaypoint()
                polyline?.let {
                    setMapCamera()
                }
                setStartGoalMarker()
            }
        }
    }

    /**
     * Has two modes, chosen by the LineSpeedColor preference: speed-colored segments built once on
     * a worker thread, or a single polyline in the route color that is rebuilt on every call.
     */
    private fun setPolyline() {
        if (!isLoadLogData) return
        if (!this::map.isInitialized) return
        gpsLog?.let {
            if (it.locations.size == 0) return
            val routeAlphaColor = AppPreferences.get("RouteAlphaColor") as Int
            val routeWidth = AppPreferences.get("RouteWidth") as Float
            // The single polyline is removed on every call, so repeated calls redraw it instead of
            // stacking copies.
            polyline?.remove()
            val lineSpeedColor = AppPreferences.get("LineSpeedColor") as Boolean
            if (lineSpeedColor) {
                // The toggle icon is full opacity in speed mode and half opacity otherwise.
                findViewById<ImageView>(R.id.lineSpeed_change).alpha = 1f
            } else {
                findViewById<ImageView>(R.id.lineSpeed_change).alpha = 0.5f
            }
            if (AppPreferences.get("LineSpeedColor") as Boolean) {
                if (isGpsLogSpeedLineLoad) {
                    polylines.forEach {
                        it.isVisible = true
                    }
                } else {
                    // threadSetPolyline is never cleared. While the worker runs, further calls
                    // return at once, and no second build is ever started.
                    if (threadSetPolyline != null) return
                    // The worker only reads the log and prepares PolylineOptions. Every map call
                    // is posted to the handler, because the map is used only from the main thread.
                    threadSetPolyline = thread {
                        val results = FloatArray(3)
                        // Points are grouped into segments so that at most about 1000 segments are drawn
                        val sampleSize = ceil(gpsLog!!.locations.size / 1000.0).toInt()
                        var points = ArrayList<LatLng>()
                        var distance = 0.0f
                        var preSpeed = 0.0f
                        var segmentStartLocation = gpsLog!!.locations.first()
                        var maxSpeed = 0.0f
                        var lineSpeedList = ArrayList<Float>()
                        var polylineOptions = ArrayList<PolylineOptions>()
                        for (i in 0..gpsLog!!.locations.size - 1) {
                            points.add(LatLng(gpsLog!!.locations[i].latitude, gpsLog!!.locations[i].longitude))
                            setLatLngMinMax(gpsLog!!.locations[i].latitude, gpsLog!!.locations[i].longitude)
                            if (i > 0) {
                                Location.distanceBetween(
                                    gpsLog!!.locations[i].latitude,
                                    gpsLog!!.locations[i].longitude,
                                    gpsLog!!.locations[i-1].latitude,
                                    gpsLog!!.locations[i-1].longitude,
                                    results
                                )
                                distance += results[0]
                                // A segment closes when (i+1) is a multiple of sampleSize, or at
                                // the last point. The next segment starts at the closing point, so
                                // the colored pieces join up.
                                if ((i+1) % sampleSize == 0 || i == (gpsLog!!.locations.size - 1)) {
                                    // Whole seconds of the segment, using integer division. A zero
                                    // interval is divided as 1 so that no division by zero occurs.
                                    var interval = (gpsLog!!.locations[i].time - segmentStartLocation.time) / 1000L
                                    val speed = distance/(if(interval!=0L){interval}else{1L})
                                    // Meters per second times 3600, which gives meters per hour.
                                    // Example: 30 m in 10 s is 3 m/s, so 10800.
                                    val speedHour = speed * 3600
                                    if (interval == 0L) {
                                        interval = 1L
                                    }
                                    // Speeds reached with an implausible acceleration are not used as the maximum
                                    val acceleration = abs((speed - preSpeed) / interval)
                                    // The change from the previous segment's speed per second must
                                    // stay at or below 5 for the segment's speed to count as the
                                    // new maximum. It is still stored in lineSpeedList either way.
                                    if ((maxSpeed < speedHour) && acceleration <= 5.0f) {
                                        maxSpeed = speedHour
                                    }
                                    // lineSpeedList and polylineOptions grow together, one entry
                                    // per segment, so index i pairs a speed with its segment.
                                    lineSpeedList.add(speedHour)
                                    polylineOptions.add(
                                        PolylineOptions()
                                            .width(routeWidth)
                                            .geodesic(false)
                                            .addAll(points)
                                    )
                                    points = ArrayList<LatLng>()
                                    points.add(LatLng(gpsLog!!.locations[i].latitude, gpsLog!!.locations[i].longitude))
                                    segmentStartLocation = gpsLog!!.locations[i]
                                    preSpeed = speed
                                    distance = 0.0f
                                }
                            }
                        }
                        for (i in 0..polylineOptions.size-1) {
                            // The color comes from the segment's share of the top speed as a
                            // percentage. Example: 5400 against a maximum of 10800 gives 50.
                            polylineOptions[i].color(
                                getSpeedLineColor(
                                    lineSpeedList[i] / maxSpeed * 100,routeAlphaColor
                                )
                            )
                            // Each segment is added by its own post, so the main thread is never
                            // blocked by one long batch.
                            handler.post() {
                                polylines.add(
                                    map.addPolyline(
                                        polylineOptions[i]
                                    )
                                )
                            }
                        }
                        // Queued after all segment posts, so the camera fits the box that
                        // setLatLngMinMax built in the loop, and the loaded flag is set last.
                        handler.post() {
                            setMapCamera()
                            isGpsLogSpeedLineLoad = true
                        }
                        Log.d("debug","Location:${gpsLog!!.locations.size} speed:${lineSpeedList.size} polyline:${polylineOptions.size}")
                        Log.d("debug", "maxSpeed:${maxSpeed}")
                    }
                }
            } else {
                // Single-color mode hides the speed segments and draws one polyline from the
                // stored RGBA route color.
                val routeRedColor= AppPreferences.get("RouteRedColor") as Int
                val routeGreenColor = AppPreferences.get("RouteGreenColor") as Int
                val routeBlueColor= AppPreferences.get("RouteBlueColor") as Int
                polylines.forEach {
                    it.isVisible = false
                }
                polyline = map.addPolyline(
                    PolylineOptions()
                        .width(routeWidth)
                        .color(Color.argb(routeAlphaColor,routeRedColor,routeGreenColor,routeBlueColor))
                        .geodesic(false)
                )
                // The list that getPoints returns is a snapshot. It is filled here and written
                // back with setPoints at the end.
                val points = polyline!!.points

                // Example: a range from 10 to 12 adds points 10, 11 and 12 and sums the two legs
                // between them. The labels then show the range's start, end, distance and
                // duration.
                if (logEditApplicationFlag) {
                    distance = 0.0f
                    val results = FloatArray(3)
                    // Only the range selected in log edit is drawn
                    for (i in logEditStartPosition..logEditEndPosition) {
                        points.add(LatLng(gpsLog!!.locations[i].latitude, gpsLog!!.locations[i].longitude))
                        if (i > logEditStartPosition) {
                            Location.distanceBetween(
                                gpsLog!!.locations[i-1].latitude,
                                gpsLog!!.locations[i-1].longitude,
                                gpsLog!!.locations[i].latitude,
                                gpsLog!!.locations[i].longitude,
                                results
                            )
                            distance += results[0]
                        }
                    }
                    time = gpsLog!!.locations[logEditEndPosition].time - gpsLog!!.locations[logEditStartPosition].time
                    logEditStart.text = resources.getString(R.string.logEdit_start_date) + getDateTime(gpsLog!!.locations[logEditStartPosition].time)
                    logEditEnd.text = resources.getString(R.string.logEdit_end_date) + getDateTime(gpsLog!!.locations[logEditEndPosition].time)
                    logEditDistance.text = resources.getString(R.string.distance) + getDistanceString(distance)
                    logEditTime.text = resources.getString(R.string.time) + getHHmmssString(time)
                } else {
                    // The full route also widens the bounding box that setMapCamera fits.
                    for (i in 0..gpsLog!!.locations.size - 1) {
                        points.add(LatLng(gpsLog!!.locations[i].latitude, gpsLog!!.locations[i].longitude))
                        setLatLngMinMax(gpsLog!!.locations[i].latitude, gpsLog!!.locations[i].longitude)
                    }
                }
                polyline!!.points = points
            }
        }
    }

    /**
     * Fits the camera to the collected bounding box. Coordinates outside the valid range are
     * clamped first. If no point was ever added, the untouched sentinels become the whole world,
     * from -90 to 90 and -180 to 180.
     */
    private fun setMapCamera() {
        if (!this::map.isInitialized) return
        if (minLatitude < -90 || 90 < minLatitude) minLatitude = -90.0
        if (maxLatitude < -90 || 90 < minLatitude) maxLatitude = 90.0
        if (minLongitude < -180 || 180 < minLongitude) minLongitude = -180.0
        if (maxLongitude < -180 || 180 < maxLongitude) maxLongitude = 180.0

        // Drop the padding when the map view is too small for it
        if (!(((mapFragment.view?.width?:0)>boundsPadding*2) && ((mapFragment.view?.height?:0)>boundsPadding*2))){
            boundsPadding = 0
        }
        Log.d("debug","padding:${boundsPadding}")
        map.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBounds(
                    LatLng(minLatitude,minLongitude),
                    LatLng(maxLatitude,maxLongitude)
                ),
                boundsPadding
            )
        )
    }

    /**
     * In log edit the pins sit on the range ends, otherwise on the first and last points. Existing
     * markers are only moved, so the pins are never duplicated.
     */
    private fun setStartGoalMarker() {
        if (!this::map.isInitialized) return
        gpsLog?.let {
            if (it.locations.size == 0) return
            if (startImage==null) {
                val sdrawable = ContextCompat.getDrawable(applicationContext,R.drawable.ic_startpin)
                val sbitmap = sdrawable?.toBitmap()
                // The drawables are converted to bitmaps once, because the map needs a
                // BitmapDescriptor.
                startImage = BitmapDescriptorFactory.fromBitmap(sbitmap!!)
            }
            if (goalImage==null) {
                val gdrawable = ContextCompat.getDrawable(applicationContext,R.drawable.ic_goalpin)
                val gbitmap = gdrawable?.toBitmap()
                goalImage = BitmapDescriptorFactory.fromBitmap(gbitmap!!)
            }
            val startLatLng: LatLng
            val goalLatLng: LatLng
            if (logEditApplicationFlag) {
                startLatLng = LatLng(
                    gpsLog!!.locations[logEditStartPosition].latitude,
                    gpsLog!!.locations[logEditStartPosition].longitude
                )
                goalLatLng = LatLng(
                    gpsLog!!.locations[logEditEndPosition].latitude,
                    gpsLog!!.locations[logEditEndPosition].longitude
                )
            } else {
                startLatLng = LatLng(
                    gpsLog!!.locations.first().latitude,
                    gpsLog!!.locations.first().longitude
                )
                goalLatLng = LatLng(
                    gpsLog!!.locations.last().latitude,
                    gpsLog!!.locations.last().longitude
                )
            }
            if (startMarker != null) {
                startMarker!!.position = startLatLng
            } else {
                startMarker = map.addMarker(
                    MarkerOptions()
                        .position(startLatLng)
                        .flat(true)
                        .anchor(0.5f, 0.5f)
                        .icon(startImage)
                )
            }
            if (goalMarker != null) {
                goalMarker!!.position = goalLatLng
            } else {
                goalMarker = map.addMarker(
                    MarkerOptions()
                        .position(goalLatLng)
                        .flat(true)
                        .anchor(0.5f, 0.5f)
                        .icon(goalImage)
                )
            }
        }
    }

    /**
     * Only widens the box. Calling it again with points already inside it changes nothing.
     */
    private fun setLatLngMinMax(lat:Double,lng:Double) {
        if (minLatitude>lat) minLatitude = lat
        if (maxLatitude<lat) maxLatitude = lat
        if (minLongitude>lng) minLongitude = lng
        if (maxLongitude<lng) maxLongitude = lng
    }
    /**
     * Builds an altitude chart with one entry per track point, at x positions 1, 2, 3 and so on.
     * Altitudes are converted to feet when the KmMi preference is 1. The data is built only while
     * the chart is empty, but it is redrawn on every call.
     */
    private fun setLineChart() {
        gpsLog?.let {
            if (isLoadLogData) {
                if (lineChart.isEmpty) {
                    val entries = ArrayList<Entry>()
                    var position = 1f
                    for (locationData in it.locations) {
                        var altitude = locationData.altitude.toFloat()
                        if (AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int == 1) {
                            altitude = getMeterToFeet(altitude)
                        }
                        entries.add(Entry(position,altitude))
                        position ++
                    }
                    val routeRedColor = AppPreferences.get("RouteRedColor") as Int
                    val routeGreenColor = AppPreferences.get("RouteGreenColor") as Int
                    val routeBlueColor = AppPreferences.get("RouteBlueColor") as Int
                    val lineDataSets = ArrayList<ILineDataSet>()
                    val lineDataSet = LineDataSet(entries, resources.getString(R.string.altitude)+" (${getMeterFeet()})")
                    lineDataSet.color = Color.rgb(routeRedColor,routeGreenColor,routeBlueColor)
                    lineDataSet.setDrawCircles(false)
                    // Cubic Bézier mode smooths the line between points. Circles, axes, scaling
                    // and highlighting are all turned off, so only the line and the right axis
                    // labels remain.
                    lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                    lineDataSets.add(lineDataSet)
                    val data = LineData(lineDataSets)
                    lineChart.data = data
                    lineChart.legend.form = Legend.LegendForm.LINE
                    lineChart.legend.textColor = ContextCompat.getColor(this,R.color.textColorPrimary)
                    lineChart.description.isEnabled = false
                    val xAxis = lineChart.xAxis
                    xAxis.isEnabled = false
                    val leftAxis = lineChart.axisLeft
                    leftAxis.isEnabled = false
                    lineChart.isScaleXEnabled = false
                    lineChart.isScaleYEnabled = false
                    lineChart.isHighlightPerDragEnabled = false
                    lineChart.isHighlightPerTapEnabled = false
                    val rightAxis = lineChart.axisRight
                    rightAxis.textColor = ContextCompat.getColor(this,R.color.textColorPrimary)
                }
            }
        }
        lineChart.invalidate()
    }

    /**
     * A marker is created on first use for each waypoint. Later calls only change its visibility
     * to match the preference. The marker hue comes from the route's RGB color.
     */
    fun setWaypoint() {
        if (!isLoadLogData) return
        if (!this::map.isInitialized) return
        val waypointsVisible = AppPreferences.get("WaypointsVisible") as Boolean
        for (waypointData in waypoints) {
            if (waypointData.marker != null) {
                waypointData.marker!!.isVisible = waypointsVisible
            } else {
                val routeRedColor = AppPreferences.get("RouteRedColor") as Int
                val routeGreenColor = AppPreferences.get("RouteGreenColor") as Int
                val routeBlueColor = AppPreferences.get("RouteBlueColor") as Int
                waypointData.marker = map.addMarker(
                    MarkerOptions()
                        .position(
                            LatLng(
                                waypointData.waypoint.location.latitude,
                                waypointData.waypoint.location.longitude
                            )
                        )
                        .title(waypointData.waypoint.name)
                        .snippet(waypointData.waypoint.description)
                        .visible(waypointsVisible)
                        .icon(BitmapDescriptorFactory.defaultMarker(getRGBtoHUE(routeRedColor,routeGreenColor,routeBlueColor)))
                )
            }
        }
        if (waypointsVisible) {
            // The waypoint icon is full opacity when waypoints are shown and half opacity when
            // they are hidden.
            findViewById<ImageView>(R.id.set_waypoint).alpha = 1f
        } else {
            findViewById<ImageView>(R.id.set_waypoint).alpha = 0.5f
        }
    }

    /**
     * Fills the detail panel and the toolbar title from the loaded log, and sets up the group
     * spinner and the tag list.
     */
    private fun updateScreenLogData() {
        gpsLog?.let {
            if (isLoadLogData) {
                val logStartDate = getDateTime(it.logStartDate)
                val logEndDate = getDateTime(it.logEndDate)
                // Without a title the start date is shown in the toolbar
                if (it.title!=null) {
                    logDetail.findViewById<TextView>(R.id.title_edit).text = it.title
                    toolbarTitle.text = it.title
                } else {
                    toolbarTitle.text = logStartDate
                }
                logDetail.findViewById<TextView>(R.id.start_date).text = resources.getString(R.string.start_date)+logStartDate
                logDetail.findViewById<TextView>(R.id.end_date).text = resources.getString(R.string.end_date)+logEndDate
                logDetail.findViewById<TextView>(R.id.distance).text = resources.getString(R.string.distance)+getDistanceString(it.distance)
                logDetail.findViewById<TextView>(R.id.time).text = resources.getString(R.string.time)+getHHmmssString(it.time)
                logDetail.findViewById<TextView>(R.id.memo_edit).text = it.memo
                // One entry is added per GroupId value, in declaration order.
                val adapter = ArrayAdapter<String>(this,R.layout.spinner_item)
                for (groupId in GroupId.values()) {
                    adapter.add(getGroupIdStringById(groupId.id))
                }
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
                val spinner = findViewById<Spinner>(R.id.group_edit)
                spinner.adapter = adapter
                // The spinner index is taken as groupID minus one, so group 1 selects the first
                // entry.
                spinner.setSelection(it.groupID - 1)
                // The adapter wraps the shared tags list that importLogData filled.
                selectedTagsViewAdapter = SelectedTagsRecyclerViewAdapter(tags)
                val recyclerView = findViewById<RecyclerView>(R.id.selected_tag_list)
                recyclerView.layoutManager = FlexboxLayoutManager(applicationContext)
                recyclerView.adapter = selectedTagsViewAdapter
                recyclerView.addItemDecoration(TagItemDecoration())
            }
        }
    }

    /**
     * Gets the backup file into the app's external Documents directory and passes it to
     * readLogFile. With a document, the cloud timestamp decides whether to download. With a URL, a
     * HEAD request's Last-Modified header decides. In every failure case a dialog is shown.
     */
    private fun loadLogFileFromStorage() {
        if (logDocument!=null) {
            // The local copy is named after the last segment of the storage path.
            val targetFileName = logDocument!!.file_path.split("/").last()
            val file = File(application.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),targetFileName)
            Log.d("debug-cloud","lastModified:${file.lastModified()}")
            // Download only when the local copy is older than the cloud file
            if (file.lastModified()<logDocument!!.update_timestamp) {
                Log.d("debug-cloud","\u30ed\u30fc\u30ab\u30eb\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3057\u306a\u3044\u305f\u3081\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3057\u307e\u3059")
                val reference = Firebase.storage.reference
                val storageRef = reference.child(logDocument!!.file_path)
                // getFile writes straight into the local file, which is then read like an existing
                // copy.
                val downloadTask = storageRef.getFile(file)
                downloadTask.addOnSuccessListener {
                    Log.d("debug-storage","download success")
                    readLogFile(Uri.fromFile(file))
                }.addOnFailureListener {
                    Log.d("debug-storage","download failure")
                    AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.confirmation))
                        .setMessage(resources.getString(R.string.load_cloud_log_file_failure))
                        .setPositiveButton(resources.getString(R.string.ok),null)
                        .show()
                }
            } else {
                Log.d("debug-cloud","\u30ed\u30fc\u30ab\u30eb\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002 \u66f4\u65b0\u65e5\u6642\uff1a${getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(file.lastModified()))}")
                readLogFile(Uri.fromFile(file))
            }
        } else if (downloadUrl!=null) {
            var storageReference: StorageReference? = null
            try {
                // An address that Firebase Storage cannot resolve throws here and leaves the
                // reference null.
                storageReference = Firebase.storage.getReferenceFromUrl(downloadUrl.toString())
            } catch (e: Exception) {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(resources.getString(R.string.url_failure))
                    .setPositiveButton(resources.getString(R.string.ok),null)
                    .show()
            }
            if (storageReference!=null) {
                // The local copy is named after the storage object's name.
                val file = File(application.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),storageReference.name)
                // The network requests run on a worker thread, because Android does not allow
                // network calls on the main thread.
                thread {
                    var connection: HttpsURLConnection
                    try {
                        connection = URL(downloadUrl).openConnection() as HttpsURLConnection
                    } catch (e: Exception) {
                        Log.d("debug-cloud","storage download error for URL:$e")
                        handler.post {
                            AlertDialog.Builder(this)
                                .setTitle(resources.getString(R.string.confirmation))
                                .setMessage(resources.getString(R.string.load_cloud_log_file_failure))
                                .setPositiveButton(resources.getString(R.string.ok),null)
                                .show()
                        }
                        return@thread
                    }
                    try {
                        // Only the headers are requested to compare the last modified date
                        connection.connectTimeout = 20_000
                        connection.readTimeout = 20_000
                        connection.requestMethod = "HEAD"
                        connection.connect()
                        val responseCode = connection.responseCode
                        Log.d("debug-cloud","responseCode:$responseCode")
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            Log.d("debug-cloud","header:${connection.headerFields}")
                            Log.d("debug-cloud","${getStringToDate(connection.getHeaderField("last-Modified"),"EEE, d MMM yyyy H:m:s")?.time}")
                            // A header that is missing or cannot be parsed counts as 0. The
                            // condition below is then false, so the local copy is read instead of
                            // downloading.
                            val storageLastModified = getStringToDate(connection.getHeaderField("last-Modified"),"EEE, d MMM yyyy H:m:s")?.time?:0L
                            if(file.lastModified()<storageLastModified) {
                                Log.d("debug-cloud","\u30d5\u30a1\u30a4\u30eb\u306e\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3092\u884c\u3044\u307e\u3059\u3002${storageReference.name}")
                                handler.post {
                                    // The download manager and the receiver are set up on the main
                                    // thread, through the handler.
                                    val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                                    val request  = DownloadManager.Request(Uri.parse(downloadUrl))

                                    request.setTitle(storageReference.name)
                                    request.setDescription("Downloading")
                                    // The system shows a notification while the download runs and
                                    // after it completes.
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                    // Saved under file.name in the same directory, so readLogFile
                                    // below opens the downloaded file. The stale copy is removed
                                    // first, as the download manager would otherwise save under a
                                    // new unique name.
                                    request.setDestinationInExternalFilesDir(application,Environment.DIRECTORY_DOCUMENTS,file.name)
                                    file.delete()

                                    val downloadId = downloadManager.enqueue(request)
                                    // Reads the log once this download has finished
                                    val receiver = object : BroadcastReceiver() {
                                        override fun onReceive(context: Context?, intent: Intent?) {
                                            // The completion broadcast is sent for every finished
                                            // download, so only the id returned by enqueue is
                                            // handled.
                                            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                                            if (id == downloadId) {
                                                // The receiver unregisters itself and clears the
                                                // field, so onDestroy does not unregister it a
                                                // second time.
                                                unregisterReceiver(this)
                                                downloadReceiver = null
                                                readLogFile(Uri.fromFile(file))
                                            }
                                        }
                                    }
                                    registerReceiver(
                                        receiver,
                                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                    )
                                    downloadReceiver = receiver
                                }
                            } else {
                                Log.d("debug-cloud","\u30ed\u30fc\u30ab\u30eb\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002 \u66f4\u65b0\u65e5\u6642\uff1a${getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(file.lastModified()))}")
                                // Called from this worker thread, but readLogFile starts its own
                                // thread anyway.
                                readLogFile(Uri.fromFile(file))
                            }
                        } else {
                            Log.d("debug-cloud","storage download error")
                            handler.post {
                                AlertDialog.Builder(this)
                                    .setTitle(resources.getString(R.string.confirmation))
                                    .setMessage(resources.getString(R.string.load_cloud_log_file_failure))
                                    .setPositiveButton(resources.getString(R.string.ok),null)
                                    .show()
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("debug-cloud","storage download error for URL:$e")
                        handler.post {
                            AlertDialog.Builder(this)
                                .setTitle(resources.getString(R.string.confirmation))
                                .setMessage(resources.getString(R.string.load_cloud_log_file_failure))
                                .setPositiveButton(resources.getString(R.string.ok),null)
                                .show()
                        }
                    } finally {
                        // Runs on every path, including the failure ones.
                        connection.disconnect()
                    }
                }
            } else {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(resources.getString(R.string.url_failure))
                    .setPositiveButton(resources.getString(R.string.ok), null)
                    .show()
            }
        }
    }

    /**
     * Parses the backup CSV on a worker thread. The load flag and the first drawing are posted
     * back to the main thread. use closes the stream on both success and failure.
     */
    fun readLogFile(logFileUri: Uri) {
        thread {
            try {
                contentResolver.openInputStream(logFileUri)?.use { stream ->
                    val csvReader = CSVReader(InputStreamReader(stream))
                    // The first record holds the backup code name and the format version
                    val record = csvReader.readNext()
                    // Only files whose first field is the backup code name are imported. The
                    // second field is passed on as the format version.
                    if (record[0] == Constants.cloudBackupCodeName) {
                        importLogData(csvReader,record[1].toInt())
                        handler.post {
                            // Set on the main thread, where every reader of the flag runs. If the
                            // first layout has not happened yet, the global layout listener draws
                            // later instead.
                            isLoadLogData = true
                            if (isRunGlobalLayoutListener) {
                                setupMap()
                                updateScreenLogData()
                            }
                        }
                    } else {
                        Log.d("debug-cloud","\u30d5\u30a1\u30a4\u30eb\u69cb\u6210\u304c\u6b63\u3057\u304f\u3042\u308a\u307e\u305b\u3093\u3002")
                        throw IllegalArgumentException("not a cloud log file")
                    }
                } ?: Log.d("debug-cloud","\u30d5\u30a1\u30a4\u30eb\u304c\u5b58\u5728\u3057\u307e\u305b\u3093")
            } catch (e: Exception){
                // Bad numbers, a missing end record or a file of the wrong kind all end here as
                // one failure dialog.
                Log.d("debug-cloud","Log File Read error ${e}")
                // A file that is missing, of another kind or broken is reported like a failed
                // download.
                handler.post {
                    AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.confirmation))
                        .setMessage(resources.getString(R.string.load_cloud_log_file_failure))
                        .setPositiveButton(resources.getString(R.string.ok),null)
                        .show()
                }
            }

        }
    }

    /**
     * Reads records until the end of the file and dispatches each one on its first column. Only
     * version 1 is known. For any other version nothing is read, gpsLog stays null, and every
     * gpsLog?.let block leaves the screen empty.
     */
    private fun importLogData(csv: CSVReader, version: Int){
        var record: Array<String>? = null
        if (version == 1) {
            record = csv.readNext()
            while (record != null) {
                if (record[0] == CloudBackUpVer1.cloudBackupLogHeader) {
                    // A new random UUID plus the current time serves as the log id. Tags,
                    // waypoints and later database rows all refer to it.
                    val logId = UUID.randomUUID().toString() + getUnixTime()
                    // Track points, waypoints and tags are accepted only after this header record
                    // has created gpsLog.
                    gpsLog = GPSLog(logId, ArrayList<LocationData>(), 0L, 0L, 0.0f, 1, null, 0L, null)
                    // An empty title is stored as null
                    gpsLog!!.title = if (record[CloudBackUpVer1.indexLogHeaderTitle].isNotEmpty()) {
                        record[CloudBackUpVer1.indexLogHeaderTitle]
                    } else {
                        null
                    }
                    gpsLog!!.memo = record[CloudBackUpVer1.indexLogHeaderDesc]
                    // A group id that is not a number throws here. readLogFile then shows the
                    // failure dialog.
                    gpsLog!!.groupID = record[CloudBackUpVer1.indexLogHeaderId].toInt()
                } else if (record[0] == CloudBackUpVer1.cloudBackupLogTag) {
                    if (gpsLog != null) {
                        for ((index , tag) in record.withIndex()) {
                            // Column 0 is the record type, the tags follow it
                            if (index > 0) {
                                // Spaces and newlines are removed from each tag name before it is
                                // stored.
                                val tagName = tag.removeSpaceAndNewLine()
                                if (gpsLog != null) {
                                    tags.add(
                                        GPSTag(
                                            logId = gpsLog!!.id,
                                            tagName = tagName,
                                            registerDateTime = 0
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else if (record[0] == CloudBackUpVer1.cloudBackupWaypoint) {
                    if (gpsLog != null) {
                        val wayPointDate = timeTransformation(record[CloudBackUpVer1.indexWaypointTime])
                        // The parsed instant is shifted by the device zone's offset at that
                        // moment. Example: in a zone of UTC+9, 9 × 3600000 ms is added.
                        val wayPointTime = wayPointDate!!.time + TimeZone.getDefault().getOffset(wayPointDate.time)
                        // The arguments are passed in the order altitude, latitude, longitude,
                        // time.
                        val waypointLocationData = LocationData(
                            record[CloudBackUpVer1.indexWaypointEle].toDouble(),
                            record[CloudBackUpVer1.indexWaypointLat].toDouble(),
                            record[CloudBackUpVer1.indexWaypointLon].toDouble(),
                            wayPointTime
                        )
                        waypoints.add(
                            WayPointData(
                                GPSWaypoint(
                                    id = gpsLog!!.id,
                                    waypoint_id = UUID.randomUUID().toString() + getUnixTime(),
                                    location = waypointLocationData,
                                    name = record[CloudBackUpVer1.indexWaypointName],
                                    description = record[CloudBackUpVer1.indexWaypointDesc]
                                ),
                                null
                            )
                        )

                    }
                } else if (record[0] == CloudBackUpVer1.cloudBackupTrackPoint) {
                    if (gpsLog != null) {
                        val locationDate = timeTransformation(record[CloudBackUpVer1.indexTrackPointTime])
                        val eachTime = locationDate!!.time + TimeZone.getDefault().getOffset(locationDate.time)

                        // Add the distance from the previous track point
                        if (gpsLog!!.locations.size > 0) {
                            val prevResults = FloatArray(3)
                            Location.distanceBetween(
                                gpsLog!!.locations.last().latitude,
                                gpsLog!!.locations.last().longitude,
                                record[CloudBackUpVer1.indexTrackPointLat].toDouble(),
                                record[CloudBackUpVer1.indexTrackPointLon].toDouble(),
                                prevResults
                            )
                            gpsLog!!.distance += prevResults[0]
                        }
                        gpsLog!!.locations.add(
                            LocationData(
                                record[CloudBackUpVer1.indexTrackPointEle].toDouble(),
                                record[CloudBackUpVer1.indexTrackPointLat].toDouble(),
                                record[CloudBackUpVer1.indexTrackPointLon].toDouble(),
                                eachTime
                            )
                        )
                    }
                } else if (record[0] == CloudBackUpVer1.cloudBackupLogEnd) {
                    if(gpsLog != null) {
                        // Start, end and duration come from the first and last track points. A log
                        // with no track points throws here, and readLogFile reports that as a
                        // failure.
                        gpsLog!!.logStartDate = gpsLog!!.locations.first().time
                        gpsLog!!.logEndDate = gpsLog!!.locations.last().time
                        gpsLog!!.time = gpsLog!!.logEndDate - gpsLog!!.logStartDate
                    }
                }
                record = csv.readNext()
            }
        }
    }

    /**
     * Offers the share options for a loaded log. The choice is matched by comparing the selected
     * label with each string resource. The download-URL option exists only when a log document was
     * passed.
     */
    private fun setShare() {
        gpsLog?.let {
            if (isLoadLogData) {
                // Sharing the URL is only possible for a file from the own cloud storage
                val items = if (logDocument!=null) {
                    arrayOf(
                        resources.getString(R.string.sns_share),
                        resources.getString(R.string.gpx_export),
                        resources.getString(R.string.gpx_export_myapp),
                        resources.getString(R.string.share_to_local),
                        resources.getString(R.string.share_to_url)
                    )
                } else {
                    arrayOf(
                        resources.getString(R.string.sns_share),
                        resources.getString(R.string.gpx_export),
                        resources.getString(R.string.gpx_export_myapp),
                        resources.getString(R.string.share_to_local)
                    )
                }
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.share_dialog_title))
                    .setItems(items) { dialog, which ->
                        val selected = items[which]
                        if (selected == resources.getString(R.string.sns_share)) {
                            shareSNS()
                        } else if (selected == resources.getString(R.string.gpx_export)) {
                            // Both formats write the same GPX content and differ only in the file
                            // extension.
                            val subMenuItems = arrayOf<CharSequence>("GPX","XML")
                            AlertDialog.Builder(this)
                                .setTitle(resources.getString(R.string.select_file_format))
                                .setItems(subMenuItems) { dialog, which ->
                                    val selectedFormat = subMenuItems[which]
                                    if (selectedFormat == "GPX") {
                                        exportGPX()
                                    } else if (selectedFormat == "XML"){
                                        exportGPX(fileExtension = ".xml")
                                    }
                                }
                                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                                    dialog.cancel()
                                }.show()
                        } else if (selected == resources.getString(R.string.gpx_export_myapp)){
                            val subMenuItems = arrayOf<CharSequence>("GPX","XML")
                            AlertDialog.Builder(this)
                                .setTitle(resources.getString(R.string.select_file_format))
                                .setItems(subMenuItems) { dialog, which ->
                                    val selectedFormat = subMenuItems[which]
                                    if (selectedFormat == "GPX") {
                                        // true adds the metadata block: title, memo, group id and
                                        // tags.
                                        exportGPX(true)
                                    } else if (selectedFormat == "XML"){
                                        exportGPX(true,".xml")
                                    }
                                }
                                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                                    dialog.cancel()
                                }.show()
                        } else if (selected == resources.getString(R.string.share_to_local)) {
                            registerToLocal()
                        } else if (selected == resources.getString(R.string.share_to_url)) {
                            shareDownloadURL()
                        }

                    }.setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                        dialog.cancel()
                    }
                    .show()
            }
        }
    }

    /**
     * Shares a map snapshot with a text that holds the start time, duration, distance and a
     * hashtag. The snapshot arrives asynchronously. If it is null, the intent carries no stream.
     */
    private fun shareSNS() {
        if (!this::map.isInitialized) return
        map.snapshot { bmp ->
            var text = ""
            gpsLog?.let {
                text = resources.getString(R.string.share_date_time)+getDateTime(it.logStartDate)+
                        resources.getString(R.string.share_time)+getHHmmssString(it.time)+
                        resources.getString(R.string.share_distance)+getDistanceString(it.distance)
            }
            text += resources.getString(R.string.hash_tag)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT,text)
            intent.putExtra(Intent.EXTRA_STREAM, if (bmp!=null) {
                bitmapToUri(bmp)
            } else {
                null
            })
            // A wildcard type, since the intent carries both text and an image.
            intent.type = "*/*"
            startShareSNSForResult.launch(Intent.createChooser(intent,null))
        }
    }

    val startShareSNSForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // The temporary snapshot is no longer needed after sharing
        File(applicationContext.filesDir, IMG_FILE_NAME).delete()
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the app's files directory and returns a
     * FileProvider URI. The authority is the package name plus ".fileprovider".
     */
    private fun bitmapToUri(bitmap: Bitmap): Uri {
        val targetFile = File(applicationContext.filesDir, IMG_FILE_NAME)
        val stream = targetFile.outputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
        stream.close()
        return FileProvider.getUriForFile(applicationContext,applicationContext.packageName+".fileprovider",targetFile)
    }

    companion object {
        /**
         * Intent extra keys. The caller passes either the log document or the download URL.
         */
        const val EXTRA_DATA_CLOUDSTORAGEDOWNLOADURL = "selrolio.com.routehistory.cloudstoragedownloadurl"
        const val EXTRA_DATA_LOGDOCUMENTDATA = "selrolio.com.routehistory.storagefilepath"
        const val IMG_FILE_NAME = "share.jpg"
    }

    /**
     * Writes the log to a file named "Log" plus the start time as yyyyMMdd-HHmmss plus the
     * extension, then shares it with read permission. The file is deleted when the chooser
     * returns.
     */
    private fun exportGPX(
        isInsertMetaData: Boolean = false,
        fileExtension: String = ".gpx"
    ) {
        gpxFileName = "Log" + getDateTime(
            gpsLog!!.logStartDate,
            "yyyyMMdd-HHmmss"
        ) + fileExtension
        val outputFile = File(applicationContext.filesDir, gpxFileName)
        OutputStreamWriter(FileOutputStream(outputFile), Charsets.UTF_8).use { stream ->
            createGPXFile(stream,isInsertMetaData)
        }
        val  outputUri = FileProvider.getUriForFile(applicationContext,applicationContext.packageName+".fileprovider",File(applicationContext.filesDir, gpxFileName))
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM,outputUri)
        intent.setType("text/xml")
        // Lets the app that receives the file read the FileProvider URI.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startExportGPXForResult.launch(Intent.createChooser(intent,null))
    }
    val startExportGPXForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // The temporary GPX file is no longer needed after sharing
        File(applicationContext.filesDir, gpxFileName).delete()
    }

    /**
     * Writes, in order: the GPX start, the optional metadata (name, description, and extensions
     * holding the group id and tags), every waypoint, one track with a single segment of all
     * points, and the closing elements. Times are formatted in UTC with a Z suffix.
     */
    private fun createGPXFile(stream: OutputStreamWriter,isInsertMetaData: Boolean) {
        val gpx = GPX(stream)
        gpx.initGPXFile()

        gpx.insertStartGPX()
        if (isInsertMetaData) {
            gpx.insertStartMetadata()
            gpx.insertName(gpsLog!!.title ?: "")
            gpx.insertDescription(gpsLog!!.memo ?: "")
            gpx.insertStartExtensions()
            gpx.insertId(gpsLog!!.groupID.toString())
            for (tag in tags) {
                gpx.insertTag(tag.tagName)
            }
            gpx.insertEndExtensions()

            gpx.insertEndMetadata()
        }
        for (waypoint in waypoints) {
            gpx.insertStartWayPoint(waypoint.waypoint.location.latitude,waypoint.waypoint.location.longitude)
            gpx.insertTime(getDateTime(waypoint.waypoint.location.time,"yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
            gpx.insertElevation(waypoint.waypoint.location.altitude)
            gpx.insertName(waypoint.waypoint.name ?: "")
            gpx.insertDescription(waypoint.waypoint.description ?: "")
            gpx.insertEndWayPoint()
        }
        gpx.insertStartTrack()
        gpx.insertStartTrackSegment()
        for (location in gpsLog!!.locations) {
            gpx.insertStartTrackPoint(location.latitude,location.longitude)
            gpx.insertTime(getDateTime(location.time,"yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
            gpx.insertElevation(location.altitude)
            gpx.insertEndTrackPoint()
        }
        gpx.insertEndTrackSegment()
        gpx.insertEndTrack()
        gpx.insertEndGPX()
    }

    private fun registerToLocal() {
        // The database work runs on a worker thread. The result toast is posted back to the main
        // thread.
        thread {
            try {
                if (gpsLog!=null) {
                    // Log, track points, waypoints and tags are stored in one transaction
                    database.runInTransaction {
                        database.gpsLogDao().insertAll(gpsLog!!)
                        // Each track point is stored with its index as no, so the original order
                        // can be rebuilt.
                        for (i in 0..gpsLog!!.locations.size - 1) {
                            database.gpsLogDao().insertGPSLocation(
                                GPSLocation(
                                    id = gpsLog!!.id,
                                    no = i,
                                    location = gpsLog!!.locations[i]
                                )
                            )
                        }
                        // Stores the point count together with the last index for the log's id.
                        database.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(gpsLog!!.id, gpsLog!!.locations.size, gpsLog!!.locations.size - 1))
                        for (waypoint in waypoints) {
                            database.gpsLogDao().insertGPSWaypoint(waypoint.waypoint)
                        }

                        for (tag in tags) {
                            // Register the tag itself if it is not known yet
                            if (database.gpsLogDao().getTagInfoByTagName(tag.tagName) == null) {
                                database.gpsLogDao().insertTagInfo(TagInfo(tag.tagName))
                            }
                            // Link the tag to the log if it is not linked yet
                            if (database.gpsLogDao().getGPSTagByLogIdAndTagName(gpsLog!!.id,tag.tagName)==null) {
                                database.gpsLogDao().insertGPSTag(
                                    GPSTag(
                                        logId = gpsLog!!.id,
                                        tagName = tag.tagName,
                                        registerDateTime = getUnixTime()
                                    )
                                )
                            }
                        }
                    }
                    handler.post {
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.share_to_local_success),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    handler.post () {
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.share_to_local_not_data),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                handler.post () {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.share_to_local_failure),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Asks Firebase Storage for the file's download URL and shares it as plain text. Without a log
     * document nothing happens.
     */
    private fun shareDownloadURL() {
        if (logDocument!=null) {
            val storage = Firebase.storage
            val storageRef = storage.reference
            val spaceRef = storageRef.child(logDocument!!.file_path)
            val urlTask = spaceRef.downloadUrl
            urlTask.addOnSuccessListener { storageUri ->
                Log.d("debug-storage", "downloadUrl success:$storageUri")
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, storageUri.toString())
                intent.type = "text/plain"
                startForResult.launch(Intent.createChooser(intent, null))
            }.addOnFailureListener { e ->
                Log.d("debug-storage", "downloadUrl failure")
                handler.post () {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.share_to_url_failure),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        }
    }

    /*
     ****************************
     *
     *        Playback
     *
     ****************************
     */
    private val animatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
        // Runs on every animation frame. It moves the playback marker and, when follow is on, the
        // camera with it.
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val position = valueAnimator.animatedValue as LatLng
            userPositionMarker?.position = position
            followLocation(position.latitude,position.longitude)
        }
    }
    // Interpolates linearly between two positions
    private val latLngEvaluator: TypeEvaluator<LatLng> = object : TypeEvaluator<LatLng> {
        override fun evaluate(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
            // Example: at fraction 0.25, moving from (0, 0) to (4, 8) gives (1, 2).
            val latitude = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude
            val longitude = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude
            return LatLng(latitude, longitude)
        }
    }
    /**
     * The first call creates the marker at the target without animating. Later calls cancel any
     * running animation, then either jump there during a finger drag or animate there.
     */
    fun drawUserPositionAndFollowLocation(latitude: Double, longitude: Double){
        if (!this::map.isInitialized) return
        val latLng = LatLng(latitude,longitude)
        if (userPositionBitmap==null) {
            userPositionBitmap = BitmapDescriptorFactory.fromResource(R.drawable.gpsuserlocationpin_1x)
        }
        if (userPositionMarker != null) {
            if (animator != null && animator!!.isStarted) {
                animator!!.cancel()
            }
            // While the user drags the seek bar the marker jumps instead of animating
            if (locationSeekBarTouchFlag) {
                userPositionMarker!!.position = latLng
                followLocation(latitude,longitude)
            } else {
                animator = ObjectAnimator.ofObject(
                    latLngEvaluator,
                    userPositionMarker!!.position,
                    latLng
                ).apply {
                    // The animation lasts one timer tick, e.g. 1000 / 2 = 500 ms at speed 2, so
                    // each move finishes as the next tick arrives.
                    duration = playbackDefaultSpeed/playbackSpeed
                    addUpdateListener(animatorUpdateListener)
                    start()
                }
            }
        } else {
            userPositionMarker = map.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(userPositionBitmap)
            )
        }
    }

    /**
     * Updates the playback labels and the marker for the new seek position. It adds or subtracts
     * only the legs between the previous and the new position, so a jump costs as many distance
     * calls as points were skipped. Equal positions return early.
     */
    fun playBack() {
        var from = playbackBeforePosition
        var to = playbackCurrentPosition
        val isForward: Boolean
        if (from > to) {
            // Moving back: walk from the current position up to the previous one
            isForward = false
            val temp = from
            from = to
            to = temp
        } else if (from < to) {
            // Moving forward: walk from the point after the previous position up to the current one
            isForward = true
            // Example going forward from 3 to 5: j runs over 4 and 5 and adds legs 3→4 and 4→5.
            from = from + 1
        } else {
            return
        }
        val results = FloatArray(3)
        for (j in from..to) {
            if (isForward) {
                if (j > 0) {
                    Location.distanceBetween(
                        gpsLog!!.locations[j-1].latitude,
                        gpsLog!!.locations[j-1].longitude,
                        gpsLog!!.locations[j].latitude,
                        gpsLog!!.locations[j].longitude,
                        results
                    )
                    playbackDistance += results[0]
                }
            } else {
                // Example going back from 5 to 3: j runs over 3, 4 and 5 and subtracts legs 4→3
                // and 5→4. The last index has no next point and is skipped.
                if (j < to) {
                    Location.distanceBetween(
                        gpsLog!!.locations[j+1].latitude,
                        gpsLog!!.locations[j+1].longitude,
                        gpsLog!!.locations[j].latitude,
                        gpsLog!!.locations[j].longitude,
                        results
                    )
                    playbackDistance -= results[0]
                }
            }
        }
        locationRecordTime.text = getDateTime(gpsLog!!.locations[playbackCurrentPosition].time,"HH:mm:ss")
        // Elapsed time since the first point of the log.
        locationTime.text = getHHmmssString(gpsLog!!.locations[playbackCurrentPosition].time-gpsLog!!.locations.first().time)
        drawUserPositionAndFollowLocation(gpsLog!!.locations[playbackCurrentPosition].latitude,gpsLog!!.locations[playbackCurrentPosition].longitude)
        if (playbackCurrentPosition==0) {
            // At the first point the distance is set to exactly 0, whatever the sums have reached.
            playbackDistance = 0f
        }
        locationDistance.text = getDistanceString(playbackDistance)
        // Saved so the next call can add or subtract only the legs it newly crosses.
        playbackBeforePosition = playbackCurrentPosition
    }

    fun followLocation(latitude: Double,longitude: Double) {
        if (!this::map.isInitialized) return
        val latLng = LatLng(latitude,longitude)
        if (playbackFollowFlag) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    fun startPlayback() {
        // Opening and closing both flip the same flag, so each button must be the one shown for
        // its current state.
        changePlaybackApplicationFlag()
    }
    fun endPlayback() {
        changePlaybackApplicationFlag()
    }

    /**
     * Opening saves the panels' visibility, hides them, blocks focus in the hidden detail panel,
     * sizes the seek bar to the log, and shows the marker at the current position. Closing
     * restores the panels, removes the marker, stops playback and removes any pending tick. The
     * position and distance are kept for the next opening.
     */
    fun changePlaybackApplicationFlag(){
        playbackApplicationFlag = !playbackApplicationFlag
        if (playbackApplicationFlag) {
            logDetailVisibility = logDetail.visibility
            lineChartVisibility = lineChart.visibility
            logDetail.visibility = View.INVISIBLE
            logDetail.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
            lineChart.visibility = View.INVISIBLE
            bottomMenu.visibility = View.GONE
            playbackMenu.visibility = View.VISIBLE
            playbackInfo.visibility = View.VISIBLE

            gpsLog?.let {
                // The seek bar's values are point indices, from 0 to size - 1.
                locationSeekBar.max = it.locations.size -1
                locationRecordTime.text = getDateTime(it.locations[playbackCurrentPosition].time,"HH:mm:ss")
                locationDistance.text = getDistanceString(playbackDistance)
                locationTime.text = getHHmmssString(it.locations[playbackCurrentPosition].time-it.locations.first().time)
                drawUserPositionAndFollowLocation(it.locations[playbackCurrentPosition].latitude,it.locations[playbackCurrentPosition].longitude)
            }
        } else {
            logDetail.visibility = logDetailVisibility
            lineChart.visibility = lineChartVisibility
            logDetail.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS)
            bottomMenu.visibility = View.VISIBLE
            playbackMenu.visibility = View.GONE
            playbackInfo.visibility = View.GONE
            userPositionMarker?.remove()
            userPositionMarker = null
            // The pause state is reset through playAndStop, so the icon goes back to play as well.
            if (playbackFlag) {
                playAndStop()
            }
            handler.removeCallbacks(playbackTimer)
        }
    }

    /**
     * Switches between playing and paused and updates the icon. Pending ticks are removed before a
     * new one is posted, so only one tick chain runs at a time.
     */
    fun playAndStop() {
        if (!playbackFlag) {
            playbackFlag = true
            playStop.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_pause_24,null))
            handler.removeCallbacks(playbackTimer)
            handler.postDelayed(playbackTimer,playbackDefaultSpeed/playbackSpeed)
        } else {
            playbackFlag = false
            playStop.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_play_arrow_24,null))
            handler.removeCallbacks(playbackTimer)

        }
    }

    // Advances the seek bar while playing; restarts at the end when looping, otherwise stops
    private val playbackTimer: Runnable = object : Runnable {
        override fun run() {
            // At the end a looping playback jumps back to 0; the listener then subtracts the whole
            // distance back to that point. A non-looping playback pauses, which leaves
            // playbackFlag false, so no next tick is posted.
            if (locationSeekBar.progress >= locationSeekBar.max && playbackLoopFlag) {
                locationSeekBar.progress = 0
            } else if (locationSeekBar.progress >= locationSeekBar.max && !playbackLoopFlag) {
                playAndStop()
            } else {
                // The SeekBar clamps to its maximum. Example: with max 100, progress 97 and step
                // 5, the bar goes to 100 and the next tick handles the end.
                locationSeekBar.progress = locationSeekBar.progress + playbackStep

            }
            // Each tick posts the next one only while playing, so pausing ends the chain.
            if (playbackFlag){
                handler.postDelayed(this,playbackDefaultSpeed/playbackSpeed)
            }
        }
    }

    fun playbackFollow() {
        // The icon is full opacity when follow is on and half opacity when it is off.
        if (playbackFollowFlag) {
            follow.alpha = 0.5f
            playbackFollowFlag = false
        } else {
            follow.alpha = 1f
            playbackFollowFlag = true
        }
    }
    fun playbackLoop() {
        // The icon is full opacity when looping is on and half opacity when it is off.
        if (playbackLoopFlag) {
            loop.alpha = 0.5f
            playbackLoopFlag = false
        } else {
            loop.alpha = 1f
            playbackLoopFlag = true
        }
    }
    fun playbackStep() {
        playbackStep += 1
        // Cycles 1, 2, …, 10, then back to 1. The label shows the new value.
        if (playbackStep > 10) {
            playbackStep = 1
        }
        step.text = "${playbackStep}Step"
    }
    fun playbackSpeed() {
        playbackSpeed += 1L
        // Cycles 1 to 10 like the step count. The new interval applies from the next tick or
        // animation.
        if (playbackSpeed > 10) {
            playbackSpeed = 1L
        }
        speed.text = "${playbackSpeed}\u00d7"
    }
    /*
     ****************************
     *
     *              Log Edit
     *
     ****************************
     */
    fun startLogEdit() {
        // Log editing waits for the log: its range is set from the loaded points.
        if (!isLoadLogData) return
        // Opening and closing share one toggle.
        changeLogEditApplicationFlag()
    }
    fun endLogEdit() {
        changeLogEditApplicationFlag()
    }

    /**
     * Opening saves and hides the panels, shows the edit menu, and sets the slider range to the
     * point indices. On first use the end thumb is placed on the last point. Closing restores the
     * panels. Both ways redraw the route and the pins, which read logEditApplicationFlag to pick
     * the full log or the range.
     */
    fun changeLogEditApplicationFlag() {
        logEditApplicationFlag = !logEditApplicationFlag
        if (logEditApplicationFlag) {
            logDetailVisibility = logDetail.visibility
            lineChartVisibility = lineChart.visibility
            logDetail.visibility = View.INVISIBLE
            lineChart.visibility = View.INVISIBLE
            logDetail.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
            bottomMenu.visibility = View.GONE
            logEditMenu.visibility = View.VISIBLE
            logEditInfo.visibility = View.VISIBLE
            gpsLog?.let {
                twoPointLocationSlider.setMin(0)
                twoPointLocationSlider.setMax(it.locations.size - 1)
                if(logEditEndPosition < 0) {
                    // On first use the upper thumb starts at the last point
                    logEditEndPosition = it.locations.size - 1
                }
                // Thumbs are placed on the positions kept from an earlier session, so reopening
                // shows the same range.
                twoPointLocationSlider.getThumb(0).setValue(logEditStartPosition)
                twoPointLocationSlider.getThumb(1).setValue(logEditEndPosition)
            }
            setPolyline()
            setStartGoalMarker()
        } else {
            logDetail.visibility = logDetailVisibility
            lineChart.visibility = lineChartVisibility
            logDetail.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS)
            bottomMenu.visibility = View.VISIBLE
            logEditMenu.visibility = View.GONE
            logEditInfo.visibility = View.GONE
            setPolyline()
            setStartGoalMarker()
        }
    }

    fun tapLowerPrevLocation() {
        // These four buttons each move one thumb by exactly one point, for adjustment finer than
        // dragging.
        val lowerThumb = twoPointLocationSlider.getThumb(0)
        lowerThumb.setValue(lowerThumb.value-1)
    }
    fun tapLowerNextLocation() {
        val lowerThumb = twoPointLocationSlider.getThumb(0)
        lowerThumb.setValue(lowerThumb.value+1)
    }
    fun tapUpperPrevLocation() {
        val upperThumb = twoPointLocationSlider.getThumb(1)
        upperThumb.setValue(upperThumb.value-1)
    }
    fun tapUpperNextLocation() {
        val upperThumb = twoPointLocationSlider.getThumb(1)
        upperThumb.setValue(upperThumb.value+1)
    }
}
