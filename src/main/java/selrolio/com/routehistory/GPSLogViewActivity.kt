/*
 * Activity that shows one stored GPS log on a Google map and offers playback, log trimming and
 * deletion of single locations, plus a line chart, waypoints and tags. Playback works through
 * `playbackTimer`. The timer is posted on `handler`, moves `locationSeekBar` forward by
 * `playbackStep` on each tick, and posts itself again while `playbackFlag` is true. The
 * user-position marker moves by a `ValueAnimator` that interpolates between `LatLng` values with
 * `latLngEvaluator`. Each animation frame also moves the camera through `followLocation`. The
 * implemented listener interfaces let the map fragment, a spinner and several dialogs report back
 * to this one activity.
 */
package selrolio.com.routehistory

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import selrolio.com.routehistory.CustomView.LogDetail
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.adapter.SelectedTagsRecyclerViewAdapter
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.global.WayPointData

import com.github.mikephil.charting.charts.LineChart
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

import io.apptik.widget.MultiSlider
import java.io.File
import java.util.ArrayList
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selrolio.com.routehistory.Dialog.TagItemDecoration
import selrolio.com.routehistory.Extension.ChangeMapType
import selrolio.com.routehistory.OriginalClass.GPX
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.initGPSLog
import selrolio.com.routehistory.data.initGPSLogOnGPSLocation
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.checkDarkMode
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.functions.getMeterFeet
import selrolio.com.routehistory.functions.getMeterToFeet
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.functions.getSpeedLineColor
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.GroupId
import selrolio.com.routehistory.global.Start
import selrolio.com.routehistory.global.getGroupIdStringById

class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener, EditWaypointDialog.NoticeDialogListener, RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener, NotoGPSArtDialog.NoticeDialogListener {
    lateinit var map: GoogleMap
    var polyline: Polyline? = null
    var startMarker: Marker? = null
    var goalMarker: Marker? = null
    lateinit var locationSeekBar: SeekBar
    private var locationSeekBarTouchFlag = false
    lateinit var twoPointLocationSlider: MultiSlider
    lateinit var progressBar: ProgressBar
    lateinit var bottomMenu: FlexboxLayout
    lateinit var playbackMenu: FlexboxLayout
    lateinit var playbackInfo: LinearLayout
    lateinit var locationTime: TextView
    lateinit var locationRecordTime: TextView
    lateinit var locationDistance: TextView
    lateinit var logEditMenu: FlexboxLayout
    lateinit var logEditInfo: LinearLayout
    lateinit var logEditStart: TextView
    lateinit var logEditEnd: TextView
    lateinit var logEditTime: TextView
    lateinit var logEditDistance: TextView
    lateinit var logDetail: LogDetail
    var gpsLog: GPSLogOnGPSLocation? = null
    lateinit var topMenu: FlexboxLayout
    var logDetailVisibility = View.GONE
    lateinit var playStop: ImageView
    lateinit var loop: ImageView
    lateinit var step: Button
    lateinit var speed: Button
    lateinit var follow: ImageView
    lateinit var lineChangeButton: ImageView
    lateinit var lineChart: LineChart
    var lineChartVisibility = View.GONE
    /**
     * Created while the activity is constructed on the main thread, so posted runnables such as
     * `playbackTimer` run on the UI thread and can touch views.
     */
    val handler = Handler()
    var polylines = ArrayList<Polyline>()
    var speedPolyline: Polyline? = null
    /**
     * These bounds start outside any valid coordinate (latitude is at most ±90, longitude at most
     * ±180). The first real point therefore replaces them when compared with min/max.
     */
    var minLatitude = 9999.0
    var minLongitude = 9999.0
    var maxLatitude = -9999.0
    var maxLongitude = -9999.0
    var boundsPadding = 150
    lateinit var waypointButton: ImageView
    var startImage: BitmapDescriptor? = null
    var goalImage: BitmapDescriptor? = null
    var userPositionMarker: Marker? = null
    private var userPositionBitmap: BitmapDescriptor? = null
    private var playbackCurrentPosition = 0
    private var playbackBeforePosition = 0
    private var playbackDistance: Float = 0f
    private var distance: Float = 0f
    lateinit var inputMethodManager: InputMethodManager
    lateinit var database: AppDatabase
    var waypoints = ArrayList<WayPointData>()
    var tags = ArrayList<GPSTag>()
    lateinit var selectedTagsViewAdapter: SelectedTagsRecyclerViewAdapter
    var playbackFlag = false
    private var playbackApplicationFlag = false
    private var playbackFollowFlag = true
    var playbackLoopFlag = false
    var playbackStep = 1
    /**
     * The tick delay in milliseconds is `playbackDefaultSpeed / playbackSpeed`. For example, 1000
     * / 1 gives 1000 ms, and 1000 / 4 gives 250 ms. Long division truncates, and a speed of 0
     * would throw `ArithmeticException`.
     */
    var playbackSpeed: Long = 1
    var playbackDefaultSpeed: Long = 1000
    private var time = 0L
    private var logEditApplicationFlag = false
    private var logEditStartPosition = 0
    private var logEditEndPosition = -1
    lateinit var deleteLocationsController: LinearLayout
    lateinit var deleteLocationsSlider: SeekBar
    lateinit var deleteLocationsBackwardButton: ImageButton
    lateinit var deleteLocationsForwardButton: ImageButton
    lateinit var deleteLocationsDeleteButton: ImageButton
    lateinit var deleteLocationsPreviewButton: Button
    /**
     * Per-location markers for delete mode are kept here, alongside their indices, so the mode can
     * step through them with `currentDeleteLocationIndex`.
     */
    var deleteLocationIndexList = ArrayList<Int>()
    private var currentDeleteLocationIndex = 0
    private var deleteLocationMarkers = ArrayList<Marker>()
    private var deleteLocationsStartMarker: Marker? = null
    private var deleteLocationsGoalMarker: Marker? = null
    private var deleteLocationsPreviewFlag = false
    private var deleteLocationsApplicationFlag = false
    private var deleteLocationsPreviewPolyline: Polyline? = null
    private var deleteLocationBitmap: BitmapDescriptor? = null
    var isNowDeleteLocationsSave = false

    private var threadSetPolyline: Thread? = null
    var isRunGlobalLayoutListener = false
    var isChangeActivity = false
    var gpxFileName = ""
    lateinit var toolbarTitle: TextView
    var isGpsLogLoad = false
    var isGpsLogSpeedLineLoad = false
    lateinit var adView: AdView
    lateinit var mapFragment: SupportMapFragment
    var rewardedAd: RewardedAd? = null

    // The exported GPX file is only needed while the export activity runs
    private val startExportForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        Log.d("debug", "startExportForResult")

        // The file is resolved by name in app-private storage and deleted whatever result code the
        // export activity returned.
        val file = File(applicationContext.filesDir, this.gpxFileName)
        Log.d("debug", "$gpxFileName is ${file.exists()}")
        file.delete()
        Log.d("debug", "$gpxFileName is ${file.exists()}")

        // Clears the flag that was set while another activity was in front, so this activity's own
        // handling applies again.
        this.isChangeActivity = false
    }

    /**
     * Nullable because it is only built when a marker move starts. It must animate `LatLng` values
     * through `latLngEvaluator` for the listener's cast to succeed.
     */
    private var animator: ValueAnimator? = null
    private val animatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            // A `ClassCastException` is thrown here if the animator was started with values of
            // another type.
            val latLng = valueAnimator.animatedValue as LatLng
            val marker = userPositionMarker
            if (marker != null) {
                // If no user-position marker exists yet, only the camera follows.
                marker.position = latLng
            }
            followLocation(latLng.latitude, latLng.longitude)
        }
    }

    // Linear interpolation between two map positions
    private val latLngEvaluator = object : TypeEvaluator<LatLng> {
        override fun evaluate(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
            // Interpolates latitude and longitude separately in degrees. For example, fraction 0.5
            // from latitude 35.0 to 36.0 gives 35.5.
            val latitude = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction
            val longitude = startValue.longitude + (endValue.longitude - startValue.longitude) * fraction
            return LatLng(latitude, longitude)
        }
    }

    private val playbackTimer = object : Runnable {
        override fun run() {
            // Reaching the end with loop on rewinds to the first location. Setting the progress is
            // expected to drive the seek bar's change handling, which moves the marker.
            if (locationSeekBar.progress >= locationSeekBar.max && playbackLoopFlag) {
                locationSeekBar.progress = 0
            } else if (locationSeekBar.progress >= locationSeekBar.max && !playbackLoopFlag) {
                // With loop off, reaching the end hands control to `playAndStop` instead of moving
                // further.
                playAndStop()
            } else {
                // `SeekBar` clamps progress to its max. With max 10, progress 9 and step 3,
                // progress becomes 10, and the next tick takes one of the end branches above.
                locationSeekBar.progress += playbackStep
            }

            // The timer posts itself again only while `playbackFlag` is set. Clearing the flag
            // lets the current tick finish and then stops the chain.
            if (playbackFlag) {
                handler.postDelayed(this, playbackDefaultSpeed / playbackSpeed)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a null database instance throw here, before any view is set up.
        database = AppDatabase.getInstance(this.applicationContext)!!
        val id = intent.getStringExtra("selrolio.com.routehistory.id")
        // Runs the lookup on a worker thread but joins it at once, so gpsLog is settled before the
        // layout code below checks it.
        thread {
            gpsLog = database.gpsLogDao().getById(id!!)?.let { initGPSLogOnGPSLocation(it) }
        }.join()
        // Not joined: the bulk reads continue while the layout is being set up, and their results
        // reach the UI only through handler.post.
        thread {
            if(gpsLog!=null){
                // Reads locations in pages of Constants.loadLocationDataInterval rows. With a max
                // number of 2500 and an interval of 1000, (2500+1)/1000 is 2, so pages at offsets
                // 0, 1000 and 2000 are appended in order; the last page may come back short or
                // empty.
                val logCount = database.gpsLogDao().getGPSLocationsMaxNoById(id!!)
                // 位置情報を一定件数ずつ読み込む
                for(i in 0..(logCount+1)/Constants.loadLocationDataInterval){
                    gpsLog!!.locations.addAll(database.gpsLogDao().getGPSLocationByIdLimitOffsetFormatGPSLocation(id,Constants.loadLocationDataInterval,Constants.loadLocationDataInterval*i))
                }

                // Each waypoint is wrapped with a null second value.
                for(waypoint in database.gpsLogDao().getWaypointsById(id)){
                    waypoints.add(WayPointData(waypoint,null))
                }
                for(tag in database.gpsLogDao().getGPSLogTagsByLogId(id)){
                    tags.add(tag)
                }
            }
            // Posted even when gpsLog is null, so isGpsLogLoad always ends up true.
            handler.post {
                isGpsLogLoad = true
                if(isRunGlobalLayoutListener){
                    setupMap()
                }
            }

        }

        setContentView(R.layout.activity_gpslogview)
        // Get the SupportMapFragment and request notification when the map is ready to be used.
        // SupportMapFragmentを取得して、マップの準備ができたら通知を受け取ります。
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map is delivered later to onMapReady, so map must be checked with isInitialized
        // before it is used elsewhere.
        mapFragment.getMapAsync(this)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // タイトル部分
        toolbarTitle = findViewById(R.id.my_toolbar_title)
        // 上部メニュー
        topMenu = findViewById(R.id.top_menu)

        adView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        createAndLoadRewardedAd()

        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        lineChart = findViewById(R.id.lineChart)
        logDetail = findViewById(R.id.log_detail)

        // gpsLog was settled by the joined thread, but its locations, waypoints and tags may still
        // be loading at this point.
        if(gpsLog!=null){
            setLogDetailView()

            val groupAdapter = ArrayAdapter<String>(this, R.layout.spinner_item)
            for (target in GroupId.values()) {
                groupAdapter.add(getGroupIdStringById(target.id))
            }
            groupAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)

            val spinner = findViewById<Spinner>(R.id.group_edit)

            spinner.adapter = groupAdapter
            // Spinner positions follow GroupId.values() order, so a groupID of 1 selects position
            // 0; this relies on group ids starting at 1 and matching that order.
            spinner.setSelection(this.gpsLog!!.groupID-1)
            spinner.onItemSelectedListener = this

            // Saves when the field loses focus. An empty field sets the title to null, and the
            // toolbar falls back to the formatted start date; otherwise the text becomes both the
            // toolbar text and the title. Each save starts a new thread for the database write.
            logDetail.findViewById<EditText>(R.id.title_edit).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if(!hasFocus){
                    if(logDetail.findViewById<EditText>(R.id.title_edit).text!!.isEmpty()){
                        toolbarTitle.text = getDateTime(gpsLog?.logStartDate!!)
                        gpsLog?.title = null
                    }else{
                        toolbarTitle.text = logDetail.findViewById<EditText>(R.id.title_edit).text!!.toString()
                        gpsLog?.title = toolbarTitle.text.toString()
                    }
                    thread(block = GPSLogSaveAction(this))
                }
            }

            // The whole memo text is stored on every loss of focus, even when it has not changed.
            logDetail.findViewById<EditText>(R.id.memo_edit).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if(!hasFocus){
                    // log.memo の更新
                    this.gpsLog!!.memo = logDetail.findViewById<EditText>(R.id.memo_edit).text.toString()
                    // DB のメモを更新
                    thread(block = GPSLogSaveAction(this))
                }
            }

            logDetail.findViewById<Button>(R.id.tags_edit_button).setOnClickListener {
                // Waiting for isGpsLogLoad means the dialog receives the full tag list rather than
                // one still being filled.
                if(isGpsLogLoad && gpsLog != null){
                    val dialog = EditTagDialog()
                    val bundle = Bundle()
                    bundle.putSerializable(EditTagDialog.TAGDATA, tags)
                    bundle.putString(EditTagDialog.LOGID, this.gpsLog?.id)
                    dialog.arguments = bundle
                    dialog.show(supportFragmentManager, "edit_tag")
                }
            }

            // The adapter is built on the same tags list that the loader thread fills.
            selectedTagsViewAdapter = SelectedTagsRecyclerViewAdapter(tags)

            findViewById<RecyclerView>(R.id.selected_tag_list).apply {
                layoutManager = FlexboxLayoutManager(applicationContext)
                adapter = selectedTagsViewAdapter
                addItemDecoration(
                    TagItemDecoration()
                )
            }
        }

        findViewById<ImageView>(R.id.addButton).setOnClickListener {
            this.setAdd()
        }

        findViewById<ImageView>(R.id.shareButton).setOnClickListener {
            this.setShare()
        }

        findViewById<ImageView>(R.id.editButton).setOnClickListener {
            // Shows the detail panel with a 200 ms fade-in from alpha 0 and fades the chart out if
            // it is shown, so at most one of the two panels stays visible. Tapping again fades the
            // panel out and sets it INVISIBLE when the animation ends.
            if(!playbackApplicationFlag && !logEditApplicationFlag && !deleteLocationsApplicationFlag) {
                if(logDetail.visibility != View.VISIBLE){
                    logDetail.alpha = 0f
                    logDetail.visibility = View.VISIBLE
                    logDetail.animate().alpha(1f).setDuration(200)
                    if(lineChart.visibility == View.VISIBLE){
                        lineChart.animate().alpha(0f).setDuration(200).withEndAction {
                            lineChart.visibility = View.INVISIBLE
                        }
                    }
                }else{
                    logDetail.animate().alpha(0f).setDuration(200).withEndAction {
                        logDetail.visibility = View.INVISIBLE
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.chartButton).setOnClickListener {
            if(!playbackApplicationFlag && !logEditApplicationFlag && !deleteLocationsApplicationFlag) {
                // setLineChart runs on every allowed tap, including the tap that hides the chart.
                setLineChart()
                if(lineChart.visibility != View.VISIBLE){
                    lineChart.alpha = 0f
                    lineChart.visibility = View.VISIBLE
                    lineChart.animate().alpha(1f).setDuration(200)
                    if(logDetail.visibility == View.VISIBLE){
                        logDetail.animate().alpha(0f).setDuration(200).withEndAction {
                            logDetail.visibility = View.INVISIBLE
                        }
                    }
                }else{
                    lineChart.animate().alpha(0f).setDuration(200).withEndAction {
                        lineChart.visibility = View.INVISIBLE
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.deleteLocationsButton).setOnClickListener {
            tapDeleteLocationsButton()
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
        // Without the premium add-on, the bottom menu is not made visible here and none of the
        // playback or section-editing controls get listeners.
        if(checkPremiumAddon()) {
            bottomMenu.visibility = View.VISIBLE

            /**
             * 再生ボタン
             */
            findViewById<ImageView>(R.id.playback).setOnClickListener {
                this.startPlayback()
            }

            /**
             * 区間編集ボタン
             */
            findViewById<ImageView>(R.id.logEdit).setOnClickListener {
                //編集開始処理
                this.startLogEdit()
            }

            findViewById<ImageView>(R.id.playback_close).setOnClickListener {
                this.endPlayback()
            }
            findViewById<ImageView>(R.id.prev_location).setOnClickListener {
                // SeekBar clamps progress to its range, so stepping past either end leaves it at 0
                // or max; each real change then goes through onProgressChanged below.
                locationSeekBar.progress = locationSeekBar.progress - 1
            }
            playStop.setOnClickListener {
                this.playAndStop()
            }
            findViewById<ImageView>(R.id.next_location).setOnClickListener {
                locationSeekBar.progress = locationSeekBar.progress + 1
            }
            follow.setOnClickListener {
                this.playbackFollow()
            }
            loop.setOnClickListener {
                this.playbackLoop()
            }
            step.setOnClickListener {
                this.playbackStep()
            }
            speed.setOnClickListener {
                this.playbackSpeed()
            }
            locationSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Records the position and whether the user dragged it, before playBack reads
                    // them; the callback also fires for changes made in code, with fromUser false.
                    playbackCurrentPosition = progress
                    locationSeekBarTouchFlag = fromUser
                    if (gpsLog != null) {
                        // Update Information.
                        Log.d("seekBar","$progress size:${gpsLog!!.locations.size}" )
                        playBack()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            findViewById<ImageView>(R.id.logEdit_close).setOnClickListener {
                //編集中止処理
                endLogEdit()
            }
            findViewById<ImageView>(R.id.logEdit_lower_prev_location).setOnClickListener {
                tapLowerPrevLocation()
            }
            findViewById<ImageView>(R.id.logEdit_lower_next_location).setOnClickListener {
                tapLowerNextLocation()
            }
            findViewById<ImageView>(R.id.logEdit_upper_prev_location).setOnClickListener {
                tapUpperPrevLocation()
            }
            findViewById<ImageView>(R.id.logEdit_upper_next_location).setOnClickListener {
                tapUpperNextLocation()
            }
            // Logの共有
            findViewById<ImageView>(R.id.logEdit_shareButton).setOnClickListener {
                setShare()
            }

            // Thumb 0 sets the start index and any other thumb sets the end; every move redraws
            // the polyline and the start and goal markers.
            twoPointLocationSlider.setOnThumbValueChangeListener { multiSlider, thumb, thumbIndex, value ->
                if(thumbIndex == 0){
                    logEditStartPosition = value
                }else{
                    logEditEndPosition = value
                }
                setPolyline()
                setStartGoalMarker()
            }
        }

        deleteLocationsController = findViewById(R.id.delete_locations_controllers)
        deleteLocationsSlider = findViewById(R.id.delete_locations_seekbar)
        deleteLocationsBackwardButton = findViewById(R.id.delete_locations_backward_button)
        deleteLocationsForwardButton = findViewById(R.id.delete_locations_forward_button)
        deleteLocationsDeleteButton = findViewById(R.id.delete_location_button)
        deleteLocationsPreviewButton = findViewById(R.id.delete_locations_preview_button)
        progressBar = findViewById(R.id.progress_bar)

        findViewById<Button>(R.id.delete_locations_cancel_button).setOnClickListener {
            tapDeleteLocationsCancel()
        }
        findViewById<Button>(R.id.delete_locations_save_button).setOnClickListener {
            tapDeleteLocationsSave()
        }
        // Every progress change, whether from touch or from code, calls
        // changeDeleteLocationsSlider.
        deleteLocationsSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                changeDeleteLocationsSlider()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        deleteLocationsBackwardButton.setOnClickListener {
            tapDeleteLocationsBackward()
        }
        deleteLocationsForwardButton.setOnClickListener {
            tapDeleteLocationsForward()
        }
        deleteLocationsDeleteButton.setOnClickListener {
            tapDeleteLocationsDelete()
        }
        deleteLocationsPreviewButton.setOnClickListener {
            tapDeleteLocationsPreview()
        }

        //マップタイプ変更
        findViewById<ImageView>(R.id.maptype_change).setOnClickListener{
            // Does nothing until onMapReady has assigned map.
            if(::map.isInitialized) ChangeMapType(map)
        }
        //記録速度反映
        lineChangeButton=findViewById(R.id.lineSpeed_change)
        lineChangeButton.setOnClickListener{
            changeLineSpeedColor()
        }
        //waypoint操作
        waypointButton= findViewById(R.id.set_waypoint)
        waypointButton.setOnClickListener{
            // Flips the stored WaypointsVisible flag, which the cast requires to hold a Boolean;
            // setWaypoint then redraws using the new value.
            AppPreferences.set("WaypointsVisible",!(AppPreferences.get("WaypointsVisible") as Boolean))
            setWaypoint()
        }
        //onBackPressedDispatcherに機能を追加する
        this.onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                // The callback is registered enabled and is not disabled in onCreate, so every
                // back press reaches this check.
                override fun handleOnBackPressed() {
                    //区間削除の保存中は戻る操作を無視する
                    if(isNowDeleteLocationsSave)return
                    finish()
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a change in the no-ads state made while paused takes effect
        // as soon as the activity returns.
        if (checkNoAds()) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Cleans up temporary files first. Request 1250 then reloads the whole log and its waypoints,
     * and request 1500 removes the shared image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request we"re responding to

        File(applicationContext.filesDir, gpxFileName).delete()
        isChangeActivity = false
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            // Old waypoint markers are removed and the list is cleared first; otherwise the
            // reloaded waypoints would be added beside them and leave duplicate markers.
            1250 -> {
                isGpsLogLoad = false
                for (waypointData in waypoints) {
                    waypointData.marker?.remove()
                }
                waypoints.clear()
                // join() blocks until the row is fetched, so the second thread always adds
                // locations to the new gpsLog object, not the old one.
                thread {
                    if (gpsLog != null) {
                        gpsLog = database.gpsLogDao().getById(gpsLog!!.id)?.let { initGPSLogOnGPSLocation(it) }
                    }
                }.join()

                thread {
                    if (gpsLog != null) {
                        // Locations are read in pages of loadLocationDataInterval using integer
                        // division. Example: a max number of 249 with an interval of 100 gives
                        // lastP 250 and lastPage 2, so offsets 0, 100 and 200 are read. A max of
                        // 199 also gives lastPage 2, and that last page is simply empty.
                        var lastP = database.gpsLogDao().getGPSLocationsMaxNoById(gpsLog!!.id) + 1
                        var lastPage = lastP / Constants.loadLocationDataInterval
                        for (j in 0..lastPage) {
                            gpsLog!!.locations.addAll(database.gpsLogDao().getGPSLocationByIdLimitOffsetFormatGPSLocation(gpsLog!!.id, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * j))
                        }

                        // Each waypoint is wrapped with a null marker; the marker is assigned only
                        // when it is drawn.
                        database.gpsLogDao().getWaypointsById(gpsLog!!.id).forEach {
                            waypoints.add(WayPointData(it, null))
                        }
                    }

                    // All view and map work goes back to the main thread. The speed-line flag and
                    // polyline thread are reset here so state from the previous load is not
                    // reused.
                    handler.post {
                        isGpsLogLoad = true
                        isGpsLogSpeedLineLoad = false
                        threadSetPolyline = null

                        // If the first layout has not happened yet, the one-shot listener in
                        // onMapReady will call setupMap itself once the data flag is already true.
                        if (isRunGlobalLayoutListener){
                            setupMap()
                        }

                        // Only the dates, distance and time are refreshed here; the title, memo
                        // and toolbar keep their current text, unlike in setLogDetailView.
                        val startDate = getDateTime(gpsLog!!.logStartDate)
                        val endDate = getDateTime(gpsLog!!.logEndDate)
                        logDetail.findViewById<TextView>(R.id.start_date).text = resources.getString(R.string.start_date) + startDate
                        logDetail.findViewById<TextView>(R.id.end_date).text = resources.getString(R.string.end_date) + endDate
                        logDetail.findViewById<TextView>(R.id.distance).text = resources.getString(R.string.distance) + getDistanceString(gpsLog!!.distance)
                        logDetail.findViewById<TextView>(R.id.time).text = resources.getString(R.string.time) + getHHmmssString(gpsLog!!.time)
                    }
                }
            }

            1500 -> {
                val sharedImage= File(applicationContext.filesDir, IMG_FILE_NAME)
                sharedImage.delete()
            }
        }
    }

    /**
     * Shows the title in the toolbar when one is set, and otherwise the formatted start date. It
     * does nothing while gpsLog is null.
     */
    fun setLogDetailView(){
        if (gpsLog == null) return

        val startDate = getDateTime(gpsLog!!.logStartDate)
        val endDate = getDateTime(gpsLog!!.logEndDate)
        if (gpsLog!!.title != null) {
            toolbarTitle.text = gpsLog!!.title
            logDetail.findViewById<EditText>(R.id.title_edit).setText(gpsLog!!.title)
        } else {
            toolbarTitle.text = startDate
        }
        logDetail.findViewById<TextView>(R.id.start_date).text = resources.getString(R.string.start_date) + startDate
        logDetail.findViewById<TextView>(R.id.end_date).text = resources.getString(R.string.end_date) + endDate
        logDetail.findViewById<TextView>(R.id.distance).text = resources.getString(R.string.distance) +getDistanceString(gpsLog!!.distance)
        logDetail.findViewById<TextView>(R.id.time).text = resources.getString(R.string.time) + getHHmmssString(gpsLog!!.time)
        logDetail.findViewById<EditText>(R.id.memo_edit).setText(gpsLog!!.memo)
    }

    /**
     * Loading is asynchronous. rewardedAd is set only inside the callback, so showRewardedAd
     * called before loading finishes takes the "not loaded" branch.
     */
    fun createAndLoadRewardedAd(){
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
     * Attaches the full-screen callbacks first, then asks for confirmation before showing. The
     * reward adds deletion credits, and dismissing the ad runs the pending deletion.
     */
    private fun showRewardedAd() {


        if (rewardedAd != null) {
            // A rewarded ad can be shown only once, so both dismissal and a failed show clear
            // rewardedAd and start loading the next ad.
            rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("debug Ad", "Ad was clicked.")
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d("debug Ad", "Ad dismissed fullscreen content.")
                    rewardedAd = null
                    createAndLoadRewardedAd()

                    // 広告終了後にデータ削除を実行
                    var deleteItemNum = AppPreferences.get("DeleteLocationsItem") as Int
                    // saveDeleteLocations runs only if at least one deletion credit is stored.
                    // This reads the same preference that the reward listener below writes.
                    if (deleteItemNum > 0) {
                        saveDeleteLocations()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    Log.e("debug Ad", "Ad failed to show fullscreen content.")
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

        if (rewardedAd != null) {

            var activity: GPSLogViewActivity = this

            AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.rewardedAd_show_confirmation_title))
                    .setMessage(resources.getString(R.string.delete_locations_rewardedad_will_show_confirm))
                    .setNegativeButton(resources.getString(R.string.cancel)) { dialog, id ->
                    }
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                        rewardedAd?.let {
                            // The reward listener adds the ad's reward amount to the stored
                            // deletion credits and saves the result to preferences.
                            it.show(activity, OnUserEarnedRewardListener { rewardItem ->
                                // Handle the reward.
                                Log.d("debug Ad", "Reward Get")
                                val rewardAmount = rewardItem.amount
                                var deleteItemNum = AppPreferences.get("DeleteLocationsItem") as Int

                                // A negative stored count is first clamped to zero. For example, a
                                // stored value of -2 with a reward of 1 saves 1, not -1.
                                if (deleteItemNum < 0){
                                    deleteItemNum = 0
                                }
                                deleteItemNum += rewardAmount
                                AppPreferences.set("DeleteLocationsItem", deleteItemNum, true)
                            })
                        }
                    }
                    .show()
        } else {
            // Shown when no ad was ready, either because loading failed or because it has not
            // finished yet.
            Log.d("debug Ad", "The rewarded ad wasn't ready yet.")
            // ネットから読み込めなかった際にエラーメッセージ
            AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.rewardedAd_not_loaded_title))
                    .setMessage(resources.getString(R.string.rewardedAd_not_loaded_message))
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                    }
                    .show()
        }
    }

    /**
     * Sets up map style, type and listeners, then defers setupMap until the window's first layout
     * pass.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        map = googleMap
        val darkMode = checkDarkMode(application)

        // The style resource is chosen from checkDarkMode so the map matches the app theme.
        if (darkMode) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark))
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        }
        map.setIndoorEnabled(false)

        // The stored preference value is applied directly as the GoogleMap map type constant.
        map.mapType = AppPreferences.get("MapType") as Int

        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // getInfoWindow returns null, so the Maps API keeps its default window frame and uses
            // this view as the contents. The colors are set explicitly so the text stays readable
            // on that white frame.
            override fun getInfoContents(marker: Marker): View {
                val localInflater: LayoutInflater = layoutInflater

                val view = localInflater.inflate(R.layout.waypoint_info_window, null)
                view.findViewById<TextView>(R.id.title).text = marker.title.toString()
                view.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)
                view.findViewById<TextView>(R.id.description).text = marker.snippet.toString()
                view.findViewById<TextView>(R.id.description).setTextColor(Color.GRAY)

                return view
            }

            override fun getInfoWindow(marker: Marker): View? {
                return null
            }
        })

        // markerのinfowindowタッチ時
        map.setOnInfoWindowClickListener {
            // Only markers found in waypoints open the edit dialog; a click on any other marker's
            // window does nothing.
            waypoints.find {w-> w.marker ==it  }?.let {
                val dialogFragment = EditWaypointDialog()
                val args = Bundle()

                args.putSerializable(EditWaypointDialog.WAYPOINTDATA, it.waypoint)

                dialogFragment.arguments = args
                dialogFragment.show(supportFragmentManager, "edit_waypoint")
            }
        }

        // markerタッチ時
        map.setOnMarkerClickListener {
            // Returning true consumes the click and skips the default behaviour of opening the
            // info window and centering the camera. Waypoint markers return false and keep it.
            if (userPositionMarker == it||
                    goalMarker == it||
                    startMarker == it
            ){
                return@setOnMarkerClickListener true
            }
            return@setOnMarkerClickListener false
        }


        // map長押し時
        map.setOnMapLongClickListener {
            // Long presses are ignored until loading finishes and while waypoints are hidden by
            // preference.
            if (!isGpsLogLoad) {
                return@setOnMapLongClickListener
            }

            val waypointVisible = AppPreferences.get("WaypointsVisible") as Boolean
            if (!waypointVisible) {
                return@setOnMapLongClickListener
            }

            // A Location needs a provider name. The pressed point has no recorded altitude or fix
            // time, so it gets 0 and the current time.
            var loc = Location("dummy")
            loc.latitude = it.latitude
            loc.longitude = it.longitude
            loc.altitude = 0.0
            loc.time = System.currentTimeMillis()

            Log.d("dummy loc", loc.toString())

            // 座標登録ダイアログを開く
            if (gpsLog!= null) {

                // The dialog receives the pressed location and the log id it will register the
                // waypoint under.
                val dialogFragment = RegisterWaypointDialog()
                val args = Bundle()
                args.putParcelable(RegisterWaypointDialog.LOCATION, loc)
                args.putString(RegisterWaypointDialog.ID, gpsLog?.id)
                dialogFragment.arguments = args
                dialogFragment.show(supportFragmentManager, "register_waypoint")
            }



        }

        // ワンタイムのlistenerを作成
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Removing the listener on its first call makes setupMap run only once from here;
            // later redraws after a reload come from onActivityResult.
            override fun onGlobalLayout() {
                // 最初のレイアウトが終わったら
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                isRunGlobalLayoutListener = true
                setupMap()
            }
        })
    }

    private fun setupMap() {
        gpsLog?.let { gpsLog ->
            if (isGpsLogLoad) {
                if (gpsLog.locations.size == 0) return // 位置情報が空だったら何もしない
                setPolyline()
                setWaypoint()
                // In speed mode polyline may be null; the worker posts its own camera update after
                // adding the segments.
                polyline?.let { _ ->
                    setMapCamera()
                }// ポリラインがセットされている場合のみ
                setStartGoalMarker()
            }
        }
    }

    /**
     * @brief 速度による線の色の変更をする
     */
    fun changeLineSpeedColor() {
        // Flips the stored flag, and the redraw then picks the matching mode.
        AppPreferences.set("LineSpeedColor", !(AppPreferences.get("LineSpeedColor") as Boolean))
        setPolyline()
    }

    internal fun setPolyline() {
        if (isGpsLogLoad == false) return // 位置情報飲み読み込み後に行う
        if(!this::map.isInitialized) return
        val locationSize = gpsLog?.locations?.size ?: 0
        if (locationSize == 0) return // 速度による色付けは速度を取得してからする
        val alpha = AppPreferences.get("RouteAlphaColor") as Int
        val width = AppPreferences.get("RouteWidth") as Float
        // Drops the previous solid line before either mode draws.
        polyline?.let { it.remove() }

        // 速度での色付け on/off の場合、表示色の切り替えをボタン内で変える
        if( AppPreferences.get("LineSpeedColor") as Boolean){
            // Full opacity marks speed coloring as on; half opacity marks it as off.
            lineChangeButton.alpha = 1.0f
        }else{
            lineChangeButton.alpha = 0.5f
        }

        // Edit mode always uses the solid line, even when speed coloring is on.
        if(AppPreferences.get("LineSpeedColor") as Boolean && !logEditApplicationFlag){

            // スレッドマルチプル対策
            if(isGpsLogSpeedLineLoad){
                // 描画してあるポリゴンを再描画
                polylines.forEach { polyLine ->
                    polyLine.isVisible = true
                }
                return
            }
            if(threadSetPolyline != null) return // ぽりらいんが作成中の場合何もせずに終了
            threadSetPolyline = thread {
                val result = FloatArray(3)
                var latLng: LatLng
                val locations = gpsLog!!.locations
                // 位置情報を最大1000本程度の線に分けて速度を求める
                val size: Int =(ceil(locations.size / 1000.0)).toInt()
                val tempLatLngList: ArrayList<LatLng> = arrayListOf()
                val listSpeedLocation: ArrayList<Float> = arrayListOf()
                val polylineOptions: ArrayList<PolylineOptions> = arrayListOf()
                var preTime: Long = gpsLog!!.locations.first().location.time
                var time: Long = 0
                var preSpeed: Float = 0F
                var speed: Float
                var sum = 0f
                var maxSpeed = 0f

                for (i in 0 until gpsLog!!.locations.size) {
                    latLng = LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude)
                    tempLatLngList.add(latLng)
                    setLatLngMinMax(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude)
                    if (i > 0) {
                        Location.distanceBetween(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude, gpsLog!!.locations[i - 1].location.latitude, gpsLog!!.locations[i - 1].location.longitude, result)
                        sum += result[0]
                        // A segment also closes at the last index, so the remaining points are
                        // never dropped.
                        if (( i + 1 ) % size == 0 || i == gpsLog!!.locations.size - 1) {
                            time = (gpsLog!!.locations[i].location.time - preTime) / 1000
                            // Elapsed seconds of zero become 1 so the division below always has a
                            // divisor.
                            time = if (time == 0L) 1L else time
                            // Meters per second; multiplying by 3600 gives meters per hour, e.g.
                            // 50 m in 10 s is 5 m/s, which becomes 18000.
                            speed = sum / time
                            // 時速に換算
                            val speedPerHour = speed * 3600
                            // 急な速度変化の区間は最高速度に含めない
                            maxSpeed = (if (abs(((speed -preSpeed) /time)) <= 5) kotlin.math.max(maxSpeed, speedPerHour) else maxSpeed)
                            // maxSpeed only counts segments whose speed changed by at most 5 per
                            // second of elapsed time versus the previous segment, so sudden jumps
                            // do not set the scale.
                            preSpeed = speed
                            listSpeedLocation.add (
                                speedPerHour
                            )
                            polylineOptions.add (
                                PolylineOptions().width(width).geodesic(false).addAll(tempLatLngList)
                            )
                            tempLatLngList.clear()
                            // The closing point starts the next segment, so adjacent segments
                            // share an endpoint and leave no gap.
                            tempLatLngList.add(latLng)
                            preTime = gpsLog!!.locations[i].location.time
                            sum = 0f
                        }

                    }
                }
                    for (i in 0 until polylineOptions.size) {
                        // Color comes from the percentage of the maximum, e.g. 9000 against a max
                        // of 18000 gives 50.
                        polylineOptions[i].color(getSpeedLineColor(((listSpeedLocation[i] / maxSpeed) * 100), alpha))
                        // Each segment is added in its own posted block on the main thread.
                        handler.post {
                            polylines.add(map.addPolyline(polylineOptions[i]))
                        }
                    }
                // Posted after all segment posts, so the camera move and the flag run only once
                // every segment is on the map.
                handler.post() {
                    setMapCamera()
                    isGpsLogSpeedLineLoad = true
                }
                    Log.d("debug", "Location:${gpsLog!!.locations.size} speed:${listSpeedLocation.size} polyline:${polylineOptions.size}")
            Log.d("debug", "maxSpeed:${maxSpeed}")
            }

        }else{

            val red = AppPreferences.get("RouteRedColor") as Int
            val green = AppPreferences.get("RouteGreenColor") as Int
            val blue = AppPreferences.get("RouteBlueColor") as Int

            // Hides segments from an earlier speed-mode drawing so only the solid line shows.
            polylines.forEach { polyLine ->
                polyLine.isVisible = false
            }

            polyline = map.addPolyline(
                PolylineOptions().width(width).color(Color.argb(alpha, red, green, blue))
                    .geodesic(false)
            )
            // Points are collected here and written back at the end to update the line.
            val points = polyline!!.points
            // 編集モードの場合
            if (logEditApplicationFlag) {

                // 距離の計算
                distance = 0f
                // Inclusive range; distance sums each consecutive pair, so a range of one point
                // gives 0.
                for (i in logEditStartPosition..logEditEndPosition) {
                    points
                        .add(LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude))
                    if (i > logEditStartPosition) {
                        val result = FloatArray(3)
                        Location.distanceBetween(
                            gpsLog!!.locations[i - 1].location.latitude,
                            gpsLog!!.locations[i - 1].location.longitude, gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location
                        .longitude, result
                        )
                        distance += result[0]
                    }
                }
                // 経過時間の計算
                time = (gpsLog!!.locations[logEditEndPosition].location.time - gpsLog!!.locations[logEditStartPosition].location
                    .time)

                // 開始日時
                logEditStart.text =
                    resources.getString(R.string.logEdit_start_date) + getDateTime(
                        gpsLog!!.locations[logEditStartPosition].location
                            .time
                    )
                // 終了日時
                logEditEnd.text = resources.getString(R.string.logEdit_end_date) +
                        getDateTime(
                            gpsLog!!.locations[logEditEndPosition].location
                                .time
                        )
                // 距離
                logEditDistance.text =
                    resources.getString(R.string.distance) + getDistanceString(distance)
                // 経過時間
                logEditTime.text =
                    resources.getString(R.string.time) + getHHmmssString(time)
            } else {
                // The full route also widens the bounds box that the camera later fits.
                for (i in 0 until gpsLog!!.locations.size) {
                    points
                        .add(LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude))
                    setLatLngMinMax(
                        gpsLog!!.locations[i].location.latitude,
                        gpsLog!!.locations[i].location.longitude
                    )
                }
            }
            // The line's points are assigned here, after the loop has collected them all.
            polyline!!.points = points
        }
    }

    /**
     * カメラの位置を設定する
     */
    private fun setMapCamera() {
        // The worker's posted call can run before the map is set, so this guard is needed.
        if(!this::map.isInitialized) return
        if (minLatitude < -90 || 90 < minLatitude) {
            minLatitude = -90.0
        }
        if (maxLatitude < -90 || 90 < maxLatitude) {
            maxLatitude = 90.0
        }
        if (minLongitude < -180 || 180 < minLongitude) {
            minLongitude = -180.0
        }
        if (maxLongitude < -180 || 180 < maxLongitude) {
            maxLongitude = 180.0
        }

        // マップの大きさに合わないとき合わせる
        if ((mapFragment.view?.width ?: 0) > 2 * boundsPadding) {
            // Padding is dropped if either view dimension is at most twice the padding, e.g. a 250
            // px wide view against 150 px padding.
            if ((mapFragment.view?.height ?: 0) <= 2 * boundsPadding) {
                boundsPadding = 0
            }
        }else
            boundsPadding = 0
        Log.d("debug", "padding:${boundsPadding}")
                    // Fits the camera to the stored bounding box; moveCamera jumps to it without
                    // animation.
                    map.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBounds(LatLng(minLatitude, minLongitude), LatLng(maxLatitude, maxLongitude)),
                boundsPadding
            )
        )
    }

    internal fun setStartGoalMarker() {
        if (!this::map.isInitialized) {
            return
        }
        // This guard makes first(), last() and the indexed reads below safe from an empty list.
        if (gpsLog == null || gpsLog !!.locations.size == 0) {
            return
        }

        // スタート、ゴールマーカー
        if (startImage == null) {
            // The map API takes a bitmap, so the vector drawable is rasterised first. The !! makes
            // a missing drawable throw.
            val vectorResource =
                ContextCompat.getDrawable(applicationContext, R.drawable.ic_startpin)
            val bitmap = vectorResource?.toBitmap()
            startImage = BitmapDescriptorFactory.fromBitmap(bitmap!!)
        }
        if (goalImage == null) {
            val vectorResource =
                ContextCompat.getDrawable(applicationContext, R.drawable.ic_goalpin)
            val bitmap = vectorResource?.toBitmap()
            goalImage = BitmapDescriptorFactory.fromBitmap(bitmap!!)
        }
        val start: LatLng
        val goal: LatLng
        // With edit positions 10 and 50 in a 100-point log, the start pin goes on point 10 and the
        // goal pin on point 50 rather than on points 0 and 99.
        if (logEditApplicationFlag) {
            // ログ編集の時のスタートゴール位置
            start = LatLng(
                gpsLog !!.locations[logEditStartPosition].location.latitude,
                gpsLog !!.locations[logEditStartPosition].location.longitude
            )
            goal = LatLng(
                gpsLog !!.locations[logEditEndPosition].location.latitude,
                gpsLog !!.locations[logEditEndPosition].location.longitude
            )
        } else {
            start = LatLng(
                gpsLog !!.locations.first().location.latitude,
                gpsLog !!.locations.first().location.longitude
            )
            goal = LatLng(
                gpsLog !!.locations.last().location.latitude,
                gpsLog !!.locations.last().location.longitude
            )
        }
        // Moving an existing marker keeps repeated calls from stacking duplicate pins on the map.
        if (startMarker != null) {
            startMarker !!.position = start
        } else {
            startMarker = map.addMarker(
                MarkerOptions().position(start).flat(true).anchor(0.5f, 0.5f).icon(
                    startImage
                )
            )
        }
        if (goalMarker != null) {
            goalMarker !!.position = goal
        } else {
            goalMarker = map.addMarker(
                MarkerOptions().position(goal).flat(true).anchor(0.5f, 0.5f).icon(goalImage)
            )
        }

    }

    /**
     * Each bound is checked on its own. The first point therefore sets both min and max, for
     * example (35.6, 139.7) gives min = max on both axes.
     */
    private fun setLatLngMinMax(lat: Double, lng: Double) {
        if (minLatitude > lat) {
            minLatitude = lat
        }
        if (maxLatitude < lat) {
            maxLatitude = lat
        }
        if (minLongitude > lng) {
            minLongitude = lng
        }
        if (maxLongitude < lng) {
            maxLongitude = lng
        }
    }

    private fun setLineChart() {
        // The isEmpty check means the data is built only once. Later calls only redraw.
        if (gpsLog != null && isGpsLogLoad && lineChart.isEmpty) {

            // 標高グラフ作成
            val entries: MutableList<Entry> = mutableListOf()
            // X values are 1-based point indexes, not time or distance. Three points give x = 1,
            // 2, 3.
            var count = 1f
            for (location in gpsLog !!.locations) {
                var altitude =
                    location.location.altitude.toFloat()

                // Read once per point, and the cast throws if the stored value is not an Int. A
                // value of 1 switches the altitudes to feet, matching the unit in the legend
                // label.
                val value = AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int
                if (value == 1) {
                    // フィート計算
                    altitude = getMeterToFeet(altitude)
                }
                entries.add(Entry(count, altitude))
                count ++
            }
            // The route colour is stored as three separate int components, each passed to
            // Color.rgb, which expects 0–255.
            val redColor = AppPreferences.get("RouteRedColor") as Int
            val greenColor = AppPreferences.get("RouteGreenColor") as Int
            val blueColor = AppPreferences.get("RouteBlueColor") as Int

            val lineDataSets: MutableList<ILineDataSet> = mutableListOf()
            val line1 = LineDataSet(
                entries,
                resources.getString(R.string.altitude) + " (" + getMeterFeet() + ")"
            )
            line1.color = Color.rgb(redColor, greenColor, blueColor)
            line1.setDrawCircles(false)
            // Curves smooth the line between samples, so drawn values between points are
            // interpolated, not measured.
            line1.mode = LineDataSet.Mode.CUBIC_BEZIER // 曲線補間
            // ベジェ曲線で補完
            lineDataSets.add(line1)
            val data = LineData(lineDataSets)
            lineChart.data = data

            lineChart.legend.form = Legend.LegendForm.LINE
            lineChart.legend.textColor =
                ContextCompat.getColor(this, R.color.textColorPrimary)

            lineChart.description.isEnabled = false // これはいらない
            lineChart.xAxis.isEnabled = false // たてのグリッド
            lineChart.axisLeft.isEnabled = false // これはいらない
            lineChart.isScaleXEnabled = false // 拡大縮小禁止
            lineChart.isScaleYEnabled = false
            lineChart.isHighlightPerDragEnabled = false // ドラッグでノイズ
            lineChart.isHighlightPerTapEnabled = false // タッチでノイズ

            lineChart.axisRight.textColor =
                ContextCompat.getColor(this, R.color.textColorPrimary)
        }
        // Runs even when nothing was rebuilt, so the chart still redraws.
        lineChart.invalidate()
    }

    // ----- ----- UI ----- -----

    override fun onDestroy() {
        // Drops any pending playbackTimer run so it cannot fire after the activity is gone.
        handler.removeCallbacks(playbackTimer)
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch anywhere hides the keyboard and moves focus to logDetail. It still passes
        // the event to super so views get the touch as usual.
        inputMethodManager.hideSoftInputFromWindow(
            logDetail.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        logDetail.requestFocus()
        return super.dispatchTouchEvent(ev)
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // グループ設定を更新
        if (gpsLog !!.groupID != position + 1) {
            gpsLog !!.groupID = position + 1
            thread {
                database.gpsLogDao().update(initGPSLog(gpsLog!!))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false while a deletion is being saved keeps the activity from closing partway
        // through.
        if (isNowDeleteLocationsSave) {
            return false
        }
        finish()
        return super.onSupportNavigateUp()
    }

    /* ログへの追加、または過去ログのトレースでロガー画面を開く */
    private fun setAdd() {
        // Adding or tracing is not offered while point deletion is active.
        if (deleteLocationsApplicationFlag) {
            return
        }
        val itemsStr = arrayOf(
            resources.getString(R.string.add_to_log),
            resources.getString(R.string.log_trace)
        )
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.share_dialog_title))
            .setItems(itemsStr) { _, which ->
                val selectedItem = itemsStr[which]
                // Compares the chosen label to the resource text to pick the branch. Both branches
                // stop playback and log editing before leaving.
                if (selectedItem == resources.getString(R.string.add_to_log)) {
                    if (! isChangeActivity) {
                        isChangeActivity = true
                        if (playbackApplicationFlag) {
                            endPlayback()
                        }
                        if (logEditApplicationFlag) {
                            endLogEdit()
                        }
                        val addIntent =
                            Intent(applicationContext, GPSLoggerActivity::class.java)
                        // The extra key tells the logger to append to this log. The trace branch
                        // below sends the same id under a different key. Both use request code
                        // 1250.
                        addIntent.putExtra(
                            EXTRA_DATA_ADDLOGID,
                            gpsLog?.id
                        ) // ログデータid(追加ログではなく)
                        activity.startActivityForResult(addIntent, 1250) // ロガー画面へ
                    }
                } else if (selectedItem == resources.getString(R.string.log_trace)) {
                    if (! isChangeActivity) {
                        isChangeActivity = true
                        if (playbackApplicationFlag) {
                            endPlayback()
                        }
                        if (logEditApplicationFlag) {
                            endLogEdit()
                        }
                        val addIntent =
                            Intent(applicationContext, GPSLoggerActivity::class.java)
                        addIntent.putExtra(
                            EXTRA_DATA_OLDLOGID,
                            gpsLog?.id
                        ) // ログデータid(過去のログを再描画)
                        activity.startActivityForResult(addIntent, 1250) // ロガー画面へ
                    }
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .show()
    }

    private fun setShare() {
        // Sharing needs a fully loaded log and is not offered during point deletion.
        if (gpsLog == null || ! isGpsLogLoad || deleteLocationsApplicationFlag) {
            return
        }
        val listStr = arrayListOf(
            resources.getString(R.string.sns_share),
            resources.getString(R.string.gpx_export),
            resources.getString(R.string.gpx_export_myapp)
        )
        // The cloud item appears only for paid members, which shifts later positions. The handler
        // therefore matches label strings instead of indexes.
        if (checkCloudPaidMember()) {
            listStr.add(resources.getString(R.string.upload_to_cloud))
        }
        listStr.add(resources.getString(R.string.noto_share))
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.share_dialog_title))
            .setItems(listStr.toTypedArray()) { _, which ->
                val selectedItem = listStr[which]
                if (selectedItem == resources.getString(R.string.sns_share)) {
                    shareSNS()
                } else if (selectedItem == resources.getString(R.string.gpx_export)) {
                    // 保存タイプ
                    val extStr = arrayOf("GPX", "XML")
                    // Both file formats go to exportGPX and differ only by the file extension
                    // passed.
                    AlertDialog.Builder(activity)
                        .setTitle(resources.getString(R.string.select_file_format))
                        .setItems(extStr) { _, select ->
                            if (extStr[select] == "GPX") {
                                exportGPX(fileExtension = ".gpx")
                            } else if (extStr[select] == "XML") {
                                exportGPX(fileExtension = ".xml")
                            }
                        }
                        .setNegativeButton(activity.resources.getString(R.string.cancel)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .show()
                } else if (selectedItem == resources.getString(R.string.gpx_export_myapp)) {
                    // 保存タイプ
                    val extStr = arrayOf("GPX", "XML")
                    AlertDialog.Builder(activity)
                        .setTitle(resources.getString(R.string.select_file_format))
                        .setItems(extStr) { _, select ->
                            if (extStr[select] == "GPX") {
                                // The leading true chooses the gpx_export_myapp variant of the
                                // export.
                                exportGPX(true, ".gpx")
                            } else if (extStr[select] == "XML") {
                                exportGPX(true, ".xml")
                            }
                        }
                        .setNegativeButton(activity.resources.getString(R.string.cancel)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .show()
                } else if (selectedItem == resources.getString(R.string.upload_to_cloud)) {
                    uploadCloud()
                } else if (selectedItem == resources.getString(R.string.noto_share)) {
                    exportFileToEmail()
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .show()
    }

    private fun shareSNS() {
        // The snapshot is delivered in a callback. The bitmap may be null, and then no image
        // stream is attached.
        if (this::map.isInitialized) {
            val activity = this
            map.snapshot { bitmap ->
                var shareStr: String = if (gpsLog != null) {
                    // In edit mode the text uses the range start time and the distance and time
                    // fields. Otherwise it uses the totals stored in the log.
                    if (logEditApplicationFlag) {
                        // ログ編集の時だけ計算
                        resources.getString(R.string.share_date_time) +
                                getDateTime(gpsLog!!.locations[logEditStartPosition].location.time) +
                                resources.getString(R.string.share_time) +
                                getHHmmssString(time) +
                                resources.getString(R.string.share_distance) +
                                getDistanceString(distance)
                    } else {
                        resources.getString(R.string.share_date_time) +
                                getDateTime(gpsLog!!.logStartDate) +
                                resources.getString(R.string.share_time) +
                                getHHmmssString(gpsLog!!.time) +
                                resources.getString(R.string.share_distance) +
                                getDistanceString(gpsLog!!.distance)
                    }
                } else {
                    ""
                }
                // The hash tag is appended even when the summary is empty.
                shareStr += resources.getString(R.string.hash_tag)

                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT,
                        shareStr
                    )
                    putExtra(
                        Intent.EXTRA_STREAM,
                        bitmap?.let { bitmapToUri(it) }
                    )
                    // A wildcard type because the intent carries both text and an image.
                    type = "*/*"
                }
                // The chooser is started with request code 1500.
                activity.startActivityForResult(
                    Intent.createChooser(shareIntent, null),
                    1500
                )
            }
        }
    }

    /**
     * Each share overwrites the same share.jpg in internal storage at full JPEG quality.
     * FileProvider can build the URI only if a provider with the packageName + ".fileprovider"
     * authority covering filesDir is declared.
     */
    private fun bitmapToUri(bmp: Bitmap): Uri {
        val directory = applicationContext.filesDir
        val imagePath = File(directory, IMG_FILE_NAME)
        val out = FileOutputStream(imagePath)
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.close()
        return FileProvider.getUriForFile(
            applicationContext,
            applicationContext.packageName + ".fileprovider",
            imagePath
        )
    }

    //--------------------------------------------------
    // Member functions
    //--------------------------------------------------
    /**
     * GPX形式のファイル出力
     * @param isInsertMetaData : メタデータを含めるか
     * @param fileExtension : ファイル拡張子
     */
    private fun exportGPX(isInsertMetaData: Boolean = false, fileExtension: String = ".gpx") {
        // ファイルを書き込むストリームをローカルフォルダ下で開く
        gpxFileName = "Log${getDateTime(gpsLog!!.logStartDate, "yyyyMMdd-HHmmss")}$fileExtension"
        // The same file name is rebuilt below for sharing, so a later export of the same log
        // overwrites this file.
        val file = File(applicationContext.filesDir, gpxFileName)
        OutputStreamWriter(file.outputStream(), Charsets.UTF_8).use { output ->
            // ストリームに書き込み
            createGPXFile(output, isInsertMetaData)
        }

        // ローカルフォルダから共有をインテントすることで転送を委譲する
        // The authority must match the package name plus ".fileprovider", otherwise getUriForFile
        // cannot map the file to a URI.
        val fileURI = FileProvider.getUriForFile(
            applicationContext,
            "${applicationContext.packageName}.fileprovider",
            file
        )

        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileURI)
        sharingIntent.type = "text/xml"
        // Lets the app chosen in the chooser read the file through the content URI without any
        // storage permission.
        sharingIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        val chooser = Intent.createChooser(sharingIntent, null)
        startExportForResult.launch(chooser)
    }

    /**
     * GPX XMLの書き出し
     * @param file : ファイル
     * @param isInsertMetaData : メタデータを含めるか
     */
    private fun createGPXFile(file: OutputStreamWriter, isInsertMetaData: Boolean = false) {

        // Elements are written in GPX order (optional metadata, then all waypoints, then one track
        // with one segment), and every insertStart call is closed by its matching insertEnd call.
        val gpxOutput = GPX(file)

        gpxOutput.initGPXFile()
        gpxOutput.insertStartGPX()

        // MetaData
        if (isInsertMetaData) {
            // The log's group ID and each of its tags go into an extensions block inside the
            // metadata, and missing titles or memos are written as empty strings.
            gpxOutput.insertStartMetadata()
            gpxOutput.insertName(gpsLog!!.title ?: "")
            gpxOutput.insertDescription(gpsLog!!.memo ?: "")
            gpxOutput.insertStartExtensions()
            gpxOutput.insertId(gpsLog!!.groupID.toString())
            for (tag in tags) {
                gpxOutput.insertTag(tag.tagName)
            }
            gpxOutput.insertEndExtensions()
            gpxOutput.insertEndMetadata()
        }

        // WayPoint
        for (wayPoint in waypoints) {
            gpxOutput.insertStartWayPoint(
                wayPoint.waypoint.location.latitude,
                wayPoint.waypoint.location.longitude
            )
            // Timestamps are formatted in UTC with a literal Z suffix, as the GPX time format
            // expects, regardless of the device time zone.
            gpxOutput.insertTime(
                getDateTime(wayPoint.waypoint.location.time,
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    timeZone = TimeZone.getTimeZone("UTC")
                )
            )
            gpxOutput.insertElevation(wayPoint.waypoint.location.altitude)
            gpxOutput.insertName(wayPoint.waypoint.name ?: "")
            gpxOutput.insertDescription(wayPoint.waypoint.description ?: "")
            gpxOutput.insertEndWayPoint()
        }

        // Track
        gpxOutput.insertStartTrack()
        gpxOutput.insertStartTrackSegment()

        // In edit mode only points logEditStartPosition through logEditEndPosition, both included,
        // are written; otherwise every recorded point is written.
        if (logEditApplicationFlag) {
            // トラッキングポイント編集モードの場合範囲を制限する
            for (trackPoint in logEditStartPosition..logEditEndPosition) {
                gpxOutput.insertStartTrackPoint(
                    gpsLog!!.locations[trackPoint].location.latitude,
                    gpsLog!!.locations[trackPoint].location.longitude
                )
                gpxOutput.insertTime(getDateTime(gpsLog!!.locations[trackPoint].location.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                gpxOutput.insertElevation(gpsLog!!.locations[trackPoint].location.altitude)
                gpxOutput.insertEndTrackPoint()
            }
        } else {
            // 通常モードの場合一括出力
            for (trackPoint in gpsLog!!.locations) {
                gpxOutput.insertStartTrackPoint(
                    trackPoint.location.latitude,
                    trackPoint.location.longitude
                )
                gpxOutput.insertTime(getDateTime(trackPoint.location.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                gpxOutput.insertElevation(trackPoint.location.altitude)
                gpxOutput.insertEndTrackPoint()
            }
        }

        gpxOutput.insertEndTrackSegment()
        gpxOutput.insertEndTrack()

        gpxOutput.insertEndGPX()

    }

    /**
     * Cloud対応ファイルとして出力しCloudストレージにアップロード
     * (有料会員のみ)
     */
    private fun uploadCloud() {

        // Does nothing unless checkCloudPaidMember returns true.
        if (checkCloudPaidMember()) {

            thread {
                // Runs on a worker thread, and the dialog is built inside handler.post because
                // views may only be touched on the main thread.
                val downloadCloudGroup = database.gpsLogDao().getCloudGroupsAll()

                val saveDownloadGroups = ArrayList<String>()

                // The personal folder is entry 0, so a pick of which > 0 maps to
                // downloadCloudGroup[which - 1]; picking 2, for example, selects the second cloud
                // group. Groups without a name are listed by their ID.
                saveDownloadGroups.add(resources.getString(R.string.personal_folder))
                for (downloadCloudGpsGroup in downloadCloudGroup)
                    saveDownloadGroups.add(downloadCloudGpsGroup.groupName ?: downloadCloudGpsGroup.groupId)

                handler.post {
                    AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.upload_location_title))
                        .setItems(saveDownloadGroups.toTypedArray()) { _, which ->
                            if (which > 0) {
                                // 選択したグループのユーザに送信
                                createCloudUploadFile(null, downloadCloudGroup[which - 1].groupId)
                            } else {
                                // 個人アップロード
                                createCloudUploadFile(Start.auth.currentUser!!.uid, null)
                            }
                        }
                        .setNegativeButton(this.resources.getString(R.string.cancel)) { _, _ -> }
                        .show()
                }
            }
        }

    }

    /**
     * Cloudアップロード用のwhereデータ設定
     * 対象のuserIdかgroupIdの指定を判断
     * @param userId : groupId null以外の場合
     * @param groupId :　userId null以外の場合
     */
    private fun createCloudUploadFile(userId: String?, groupId: String?) {

        // Exactly one of userId and groupId must be non-null: personal uploads pass only the user
        // ID, and group uploads pass only the group ID.
        if (userId == null && groupId == null) {
            // 正常ではありえない状態のため処理を終了する
            return
        } else if (userId != null && groupId != null) {
            // 正常ではありえない状態のため処理を終了する
            return
        }

        thread(block = CreateCloudUploadFileAction(userId, this, groupId))

    }

    /**
     * Moves the user position marker to the given point. The first call only creates the marker,
     * without animating or moving the camera, and later calls either jump or animate from the
     * marker's current position.
     */
    fun drawUserPositionAndFollowLocation(latitude: Double, longitude: Double) {

        // マップに値が無い場合処理しない
        if (!::map.isInitialized) {
            return
        }

        val newLatLng = LatLng(latitude, longitude)

        // マーカー画像を設定する
        if (userPositionBitmap == null) {
            userPositionBitmap = BitmapDescriptorFactory.fromResource(R.drawable.gpsuserlocationpin_1x)
        }

        // Markerがnullの場合は初期設定データにする。
        if (userPositionMarker != null) {

            // アニメーション途中は停止
            if (animator != null && animator!!.isStarted) {
                // Any animation still running is stopped first, so a new one always starts from
                // where the marker is shown now.
                animator!!.cancel()
            }

            // 位置情報削除モードの場合は即時移動
            if (deleteLocationsApplicationFlag) {
                // In delete mode the marker jumps and the camera does not follow.
                userPositionMarker!!.position = newLatLng
                return
            }

            // ロケーション場所が移動中の場合は即時移動
            if (locationSeekBarTouchFlag) {
                userPositionMarker!!.position = newLatLng
                followLocation(latitude, longitude)
                return
            }

            // アニメーションを設定
            animator = ObjectAnimator.ofObject(latLngEvaluator,userPositionMarker!!.position,newLatLng)
            // With the defaults each move takes 1000 ms, and a higher playbackSpeed shortens it in
            // proportion.
            animator!!.duration = playbackDefaultSpeed / playbackSpeed
            animator!!.addUpdateListener(animatorUpdateListener)

            animator!!.start()

        } else {
            // 現在位置マーカーを新規作成
            userPositionMarker = map.addMarker(MarkerOptions()
                .position(newLatLng)
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(userPositionBitmap)
            )

        }

    }

    /**
     * Updates the distance step by step and not from scratch. From index 2 to 5 it adds the legs
     * 2→3, 3→4 and 4→5. From 5 back to 2 it runs start over 2..5 and subtracts legs 3→2, 4→3 and
     * 5→4, skipping start == end because that point has no later point inside the range.
     */
    fun playBack() {

        // Location.distanceBetween writes the distance in meters into element 0 and bearings into
        // the other elements, so only distance[0] is used.
        val distance = FloatArray(3)
        var start: Int
        var end : Int

        var startDirectionForwardFlag = true

        // プレイバックポイントが前回位置から動いていない場合はなにもしない
        if (playbackBeforePosition == playbackCurrentPosition) {
            return
        }

        if (playbackBeforePosition > playbackCurrentPosition) {
            start = playbackCurrentPosition
            end = playbackBeforePosition
            startDirectionForwardFlag = false
        } else {
            // Moving forward starts one past the previous index, because the leg into that index
            // was already counted by the last call.
            start = playbackBeforePosition + 1
            end = playbackCurrentPosition
            if (start > end)
                return
        }

        if (start <= end) {
            do {
                // 始点側からプレイバック位置へ移動する場合は距離を加算
                if (startDirectionForwardFlag) {
                    // Index 0 has no point before it, so there is no leg to add.
                    if (start > 0) {
                        Location.distanceBetween(
                            gpsLog!!.locations[start - 1].location.latitude,
                            gpsLog!!.locations[start - 1].location.longitude,
                            gpsLog!!.locations[start].location.latitude,
                            gpsLog!!.locations[start].location.longitude,
                            distance
                        )
                        playbackDistance += distance[0]
                    }
                } else {
                    // 終点側からプレイバック位置へ移動する場合は距離を減算
                    if (start < end) {
                        Location.distanceBetween(
                            gpsLog!!.locations[start + 1].location.latitude,
                            gpsLog!!.locations[start + 1].location.longitude,
                            gpsLog!!.locations[start].location.latitude,
                            gpsLog!!.locations[start].location.longitude,
                            distance
                        )
                        playbackDistance -= distance[0]
                    }
                }

                start++

            } while (start <= end)
        }

        locationRecordTime.text = getDateTime(gpsLog!!.locations[playbackCurrentPosition].location.time, "HH:mm:ss")
        // Elapsed time is the current point's timestamp minus the first point's timestamp.
        locationTime.text = getHHmmssString(gpsLog!!.locations[playbackCurrentPosition].location.time - gpsLog!!.locations.first().location.time)
        drawUserPositionAndFollowLocation(gpsLog!!.locations[playbackCurrentPosition].location.latitude,
            gpsLog!!.locations[playbackCurrentPosition].location.longitude)

        // At index 0 the distance is forced to zero, so the first point always shows zero whatever
        // the running sum held.
        if (playbackCurrentPosition == 0)
            playbackDistance = 0f
        locationDistance.text = getDistanceString(playbackDistance)

        // Must be set after the distance update, because the next call measures its legs from this
        // index.
        playbackBeforePosition = playbackCurrentPosition

    }

    // 指定位置に地図を移動
    fun followLocation(latitude: Double, longitude: Double) {

        // マップに値が無い場合処理しない
        if (!::map.isInitialized)
            return

        val newLatLng = LatLng(latitude, longitude) // 緯度と経度からLatLng型の位置情報を作成

        // The camera moves only while playbackFollowFlag is on, so the user can pan away during
        // playback.
        if (playbackFollowFlag)
            // カメラを移動
            map.moveCamera(CameraUpdateFactory.newLatLng(newLatLng))

    }

    /**
     * Playback is refused once locations have been deleted; otherwise it toggles through
     * changePlaybackApplicationFlag, the same call endPlayback makes.
     */
    fun startPlayback() {

        // 削除済みの場合はプレイバックさせない
        if (deleteLocationsApplicationFlag) return

        changePlaybackApplicationFlag()

    }

    fun endPlayback() {

        changePlaybackApplicationFlag()

    }

    /**
     * Toggles playback mode. Entering it rewinds to index 0, sizes the seek bar to the log and
     * draws the first point. Leaving it restores the panels, removes the position marker and stops
     * any running timer.
     */
    fun changePlaybackApplicationFlag() {
        playbackApplicationFlag = !playbackApplicationFlag
        if (playbackApplicationFlag) {
            logDetailVisibility = logDetail.visibility
            lineChartVisibility = lineChart.visibility
            logDetail.visibility = View.INVISIBLE
            // Blocking descendant focus keeps the hidden detail panel's children from taking focus
            // while the panel is invisible.
            logDetail.descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            lineChart.visibility = View.INVISIBLE
            bottomMenu.visibility = View.GONE
            playbackMenu.visibility = View.VISIBLE
            playbackInfo.visibility = View.VISIBLE
            playbackCurrentPosition = 0
            playbackBeforePosition = 0
            locationSeekBar.progress = 0
            gpsLog?.let {
                // max is size - 1 so seek bar progress maps directly to a location index.
                locationSeekBar.max = it.locations.size - 1
                locationRecordTime.text =
                    getDateTime(it.locations[playbackCurrentPosition].location.time, "HH:mm:ss")
                locationDistance.text = getDistanceString(playbackDistance)
                // Elapsed time since the first location. At index 0 this is always 0.
                locationTime.text = getHHmmssString(
                    it.locations[playbackCurrentPosition].location.time
                            - it.locations.first().location.time
                )
                drawUserPositionAndFollowLocation(
                    it.locations[playbackCurrentPosition].location.latitude,
                    it.locations[playbackCurrentPosition].location.longitude
                )
            }
        } else {
            logDetail.visibility = logDetailVisibility
            lineChart.visibility = lineChartVisibility
            logDetail.descendantFocusability =
                ViewGroup.FOCUS_AFTER_DESCENDANTS
            bottomMenu.visibility = View.VISIBLE
            playbackMenu.visibility = View.GONE
            playbackInfo.visibility = View.GONE
            userPositionMarker?.remove()
            userPositionMarker = null
            // playAndStop() is called only when playing, because it toggles: calling it while
            // stopped would start playback instead.
            if (playbackFlag) {
                playAndStop()
            }
            handler.removeCallbacks(playbackTimer)
        }

    }

    /**
     * Toggles between playing and paused and swaps the button icon to match. The first tick runs
     * one interval after pressing play, not immediately.
     */
    fun playAndStop() {
        if (!playbackFlag) {
            playbackFlag = true
            playStop.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_pause_24,
                    null
                )
            )
            handler.removeCallbacks(playbackTimer)
            handler.postDelayed(playbackTimer, playbackDefaultSpeed / playbackSpeed)
        } else {
            playbackFlag = false
            playStop.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_play_arrow_24,
                    null
                )
            )
            handler.removeCallbacks(playbackTimer)
        }
    }

    /**
     * Button alpha shows the state: 1.0 means follow is on and 0.5 means it is off.
     */
    fun playbackFollow() {
        if (playbackFollowFlag) {
            follow.alpha = 0.5f
            playbackFollowFlag = false
        } else {
            follow.alpha = 1.0f
            playbackFollowFlag = true
        }
    }

    fun playbackLoop() {
        if (playbackLoopFlag) {
            loop.alpha = 0.5f
            playbackLoopFlag = false
        } else {
            loop.alpha = 1.0f
            playbackLoopFlag = true
        }
    }

    fun playbackStep() {
        // Cycles 1..10: from 10 it becomes 11 and wraps back to 1.
        playbackStep++
        if (playbackStep > 10) playbackStep = 1
        step.text = "${playbackStep}Step"
    }

    fun playbackSpeed() {
        // Cycles 1..10 in the same way as the step. Because the divisor is never 0, the tick delay
        // stays between 100 and 1000 ms.
        playbackSpeed++
        if (playbackSpeed > 10) playbackSpeed = 1
        speed.text = "${playbackSpeed}\u00d7"
    }

    fun startLogEdit() {
        // Log editing cannot start while delete-locations mode is active.
        if (deleteLocationsApplicationFlag) return
        changeLogEditApplicationFlag()
    }

    /**
     * Only toggles the mode, so calling it outside log-edit mode would enter that mode instead of
     * leaving it.
     */
    fun endLogEdit() {
        changeLogEditApplicationFlag()
    }

    /**
     * Toggles log-edit mode. On entry, both slider thumbs are placed at the ends so the whole log
     * is selected. setPolyline() and setStartGoalMarker() are called in both branches after
     * the flag has flipped.
     */
    fun changeLogEditApplicationFlag() {
        logEditApplicationFlag = !logEditApplicationFlag
        if (logEditApplicationFlag) {
            logDetailVisibility = logDetail.visibility
            lineChartVisibility = lineChart.visibility
            logDetail.visibility = View.INVISIBLE
            lineChart.visibility = View.INVISIBLE
            logDetail.descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            bottomMenu.visibility = View.GONE
            logEditMenu.visibility = View.VISIBLE
            logEditInfo.visibility = View.VISIBLE
            gpsLog?.let {
                twoPointLocationSlider.setMin(0)
                twoPointLocationSlider.setMax(it.locations.size - 1)
                logEditStartPosition = 0
                // The slider's max, which has just been set to size - 1.
                logEditEndPosition = it.locations.size - 1
                twoPointLocationSlider.getThumb(0).value = logEditStartPosition
                twoPointLocationSlider.getThumb(1).value = logEditEndPosition
            }
            setPolyline()
            setStartGoalMarker()
        } else {
            logDetail.visibility = logDetailVisibility
            lineChart.visibility = lineChartVisibility
            logDetail.descendantFocusability =
                ViewGroup.FOCUS_AFTER_DESCENDANTS
            bottomMenu.visibility = View.VISIBLE
            logEditMenu.visibility = View.GONE
            logEditInfo.visibility = View.GONE
            setPolyline()
            setStartGoalMarker()
        }

    }

    /**
     * Each of these four taps moves one thumb by one location index in the given direction.
     */
    fun tapLowerPrevLocation() {
        twoPointLocationSlider.getThumb(0).value =
            twoPointLocationSlider.getThumb(0).value - 1
    }

    fun tapLowerNextLocation() {
        twoPointLocationSlider.getThumb(0).value =
            twoPointLocationSlider.getThumb(0).value + 1
    }

    fun tapUpperPrevLocation() {
        twoPointLocationSlider.getThumb(1).value =
            twoPointLocationSlider.getThumb(1).value - 1
    }

    fun tapUpperNextLocation() {
        twoPointLocationSlider.getThumb(1).value =
            twoPointLocationSlider.getThumb(1).value + 1
    }

    /**
     * Shows or hides waypoint markers according to the WaypointsVisible preference. Existing
     * markers only have their visibility changed; entries without a marker get a new one. Nothing
     * runs before a log is loaded and the map is ready.
     */
    fun setWaypoint() {
        if (!isGpsLogLoad) return
        if (!this::map.isInitialized) return
        val visible = AppPreferences.get("WaypointsVisible") as Boolean
        waypoints.forEach {
            if (it.marker != null) {
                it.marker?.isVisible = visible
            } else {
                // The marker colour comes from the route colour preferences, converted from RGB
                // into the hue that defaultMarker takes.
                val redColor = AppPreferences.get("RouteRedColor") as Int
                val greenColor = AppPreferences.get("RouteGreenColor") as Int
                val blueColor = AppPreferences.get("RouteBlueColor") as Int
                it.marker = map.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            it.waypoint.location.latitude,
                            it.waypoint.location.longitude
                        )
                    )
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .visible(visible)
                        .icon(
                            BitmapDescriptorFactory.defaultMarker(
                                getRGBtoHUE(
                                    redColor,
                                    greenColor,
                                    blueColor
                                )
                            )
                        )
                )
            }
        }
        // The button's alpha mirrors the visibility: full when shown, half when hidden.
        if (visible) waypointButton.alpha = 1.0f
        else waypointButton.alpha = 0.5f
    }

    /**
     * Finds the edited waypoint by equality with the dialog's waypoint. It updates the marker text
     * and shows the info window again so the new name and description appear.
     */
    override fun onEditWaypointDialogPositiveClick(dialog: EditWaypointDialog) {
        if (!this::map.isInitialized) return
        GlobalScope.launch(Dispatchers.Main) {
            waypoints.find { it.waypoint == dialog.waypoint }?.let {
                it.marker?.title = dialog.waypoint?.name
                it.marker?.snippet = dialog.waypoint?.description
                it.marker?.showInfoWindow()
            }
        }
    }

    /**
     * Deletes the waypoint row on a worker thread, while the marker and list entry are removed
     * right away on the calling thread.
     */
    override fun onEditWaypointDialogNeutralClick(dialog: EditWaypointDialog) {
        waypoints.find { it.waypoint == dialog.waypoint }?.let {
            thread {
                database.gpsLogDao().deleteGPSWaypoint(it.waypoint)
            }
            it.marker?.remove()
            waypoints.remove(it)
        }
    }

    /**
     * Inserts a new waypoint on a worker thread, then hands the marker creation to the UI thread.
     * Both the row and the marker are built from the dialog's name, description and position;
     * dialog.latLng must be non-null or the !! throws.
     */
    override fun onRegisterWaypointDialogPositiveClick(dialog: RegisterWaypointDialog) {
        if (!this::map.isInitialized) return
        if (!isGpsLogLoad) return
        if (gpsLog == null) return
        // The dialog has already inserted the waypoint and calls back on its worker thread: the
        // action reads the row back and adds its marker on the main thread.
        RegisterWaypointLaunchAction(Ref.ObjectRef(), this, dialog, Ref.ObjectRef()).invoke()
    }

    /**
     * Replaces the tag list's contents in place instead of assigning a new list, so the list
     * object stays the same before the adapter is told to refresh.
     */
    override fun onEditTagDialogPositiveClick(dialog: EditTagDialog) {
        tags.clear()
        tags.addAll(dialog.selectedTags)
        selectedTagsViewAdapter.notifyDataSetChanged()
    }

    /**
     * Toggles delete-locations mode and does nothing without a log. Entering ends playback and log
     * edit, turns off speed colouring if it is on, disables the line-change button and puts the
     * cursor at index 0. Leaving reverses this and discards all chosen indices and their markers.
     */
    fun changeDeleteLocationsFlag() {
        if (gpsLog == null) return
        deleteLocationsApplicationFlag = !deleteLocationsApplicationFlag
        if (deleteLocationsApplicationFlag) {
            // The panel visibility is saved here, before endPlayback() or endLogEdit() run.
            logDetailVisibility = logDetail.visibility
            lineChartVisibility = lineChart.visibility
            logDetail.visibility = View.INVISIBLE
            lineChart.visibility = View.INVISIBLE
            logDetail.descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            if (playbackApplicationFlag) endPlayback()
            if (logEditApplicationFlag) endLogEdit()

            val speedColor = AppPreferences.get("LineSpeedColor") as Boolean
            // changeLineSpeedColor() is called only while the LineSpeedColor preference is true.
            if (speedColor) changeLineSpeedColor()

            lineChangeButton.setEnabled(false)
            currentDeleteLocationIndex = 0
            deleteLocationsSlider.progress = 0
            deleteLocationsController.visibility = View.VISIBLE
            drawUserPositionAndFollowLocation(
                gpsLog!!.locations[currentDeleteLocationIndex].location.latitude,
                gpsLog!!.locations[currentDeleteLocationIndex].location.longitude
            )
            deleteLocationsPreviewButton.text = resources.getString(R.string.preview)
        } else {
            logDetail.visibility = logDetailVisibility
            lineChart.visibility = lineChartVisibility
            logDetail.descendantFocusability =
                ViewGroup.FOCUS_AFTER_DESCENDANTS
            lineChangeButton.setEnabled(true)
            // An open preview is closed through its own toggle before the mode's state is cleared.
            if (deleteLocationsPreviewFlag) tapDeleteLocationsPreview()
            userPositionMarker?.remove()
            userPositionMarker = null
            deleteLocationIndexList.clear()
            deleteLocationMarkers.forEach {
                it.remove()
            }
            deleteLocationMarkers.clear()
            deleteLocationsController.visibility = View.GONE
        }

    }

    /**
     * Button entry point for delete-locations mode. It is ignored while a delete save is in
     * progress, cancels if the mode is already on, and otherwise enters the mode only for a loaded
     * log.
     */
    fun tapDeleteLocationsButton() {
        if (isNowDeleteLocationsSave) return
        if (deleteLocationsApplicationFlag) {
            tapDeleteLocationsCancel()
        } else {
            if (!isGpsLogLoad) return
            if (gpsLog == null) return
            // A log needs at least 3 locations to enter the mode. For example, a 2-point log shows
            // the error dialog instead.
            if (gpsLog!!.locations.size <= 2) {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(
                        resources.getString(R.string.delete_locations_locationsize_error)
                    )
                    .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                    .show()
            } else {
                // The slider is sized to the log before the mode is entered, so its progress maps
                // to a location index.
                deleteLocationsSlider.max = gpsLog!!.locations.size - 1
                changeDeleteLocationsFlag()
            }
        }
    }

    /**
     * With nothing marked it leaves at once via changeDeleteLocationsFlag; with marks present it
     * asks first, and the negative button does nothing, so the marks stay.
     */
    fun tapDeleteLocationsCancel(){                                         //delete locations cancel
        if(isNowDeleteLocationsSave){
            return
        }
        if(deleteLocationIndexList.isEmpty()){
            changeDeleteLocationsFlag()
        }else{
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.cancel_delete_locations))
                .setPositiveButton(resources.getString(R.string.ok),
                    { dialog, which ->
                        changeDeleteLocationsFlag()
                    })
                .setNegativeButton(resources.getString(R.string.cancel),
                    { dialog, which ->
                    })
                .show()
        }
    }

    fun changeDeleteLocationsSlider() {                                     //delete locations slider change
        if(isNowDeleteLocationsSave){
            return
        }
        // Reads the progress instead of taking a parameter, so callers that move the slider in
        // code call this afterwards to sync the index and the map position.
        currentDeleteLocationIndex = deleteLocationsSlider.progress
        drawUserPositionAndFollowLocation(gpsLog!!.locations[currentDeleteLocationIndex].location.latitude, gpsLog!!.locations[currentDeleteLocationIndex].location.longitude)
    }

    fun tapDeleteLocationsPreview() {                                       //delete locations preview tap
        if(isNowDeleteLocationsSave){
            return
        }
        // Turning preview on needs at least one marked and one kept point: no marks would preview
        // the unchanged route, and marking every point leaves no points, so points.first() below
        // would throw. Turning it off is always allowed, since the alert only shows while the flag
        // is false.
        if(deleteLocationIndexList.isEmpty() || deleteLocationIndexList.size == gpsLog!!.locations.size){
            if(!deleteLocationsPreviewFlag){
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(resources.getString(R.string.delete_locations_preview_error_alert))
                    .setPositiveButton(resources.getString(R.string.ok),
                        { dialog, which ->
                        })
                    .show()
                return
            }
        }
        deleteLocationsPreviewFlag = !deleteLocationsPreviewFlag
        if (deleteLocationsPreviewFlag) {
            // The preview line uses the same color and width preferences as the normal route; the
            // casts require AppPreferences to hold these keys as Int and Float.
            val routeRedColor = AppPreferences["RouteRedColor"] as Int
            val routeGreenColor = AppPreferences["RouteGreenColor"] as Int
            val routeBlueColor = AppPreferences["RouteBlueColor"] as Int
            val routeAlphaColor = AppPreferences["RouteAlphaColor"] as Int
            val routeWidth = AppPreferences["RouteWidth"] as Float

            deleteLocationsPreviewPolyline = map.addPolyline(
                    PolylineOptions()
                            .width(routeWidth)
                            .color(Color.argb(routeAlphaColor,routeRedColor,routeGreenColor,routeBlueColor))
                            .geodesic(false))

            // Points are read from the new empty line, filled with the kept locations, then set
            // back so the line shows them. Example: 5 locations with marks [3,1] give points from
            // indices 0, 2 and 4.
            val points = deleteLocationsPreviewPolyline!!.points
            for(i in 0..gpsLog!!.locations.size-1){
                // find scans the marked list for every location, so this loop costs locations
                // times marks comparisons.
                if(deleteLocationIndexList.find { it == i } == null){
                    points.add(LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude))
                }
            }
            deleteLocationsPreviewPolyline!!.points = points

            // Leftover preview pins are removed before new ones are added, so only one start and
            // one goal pin exist.
            if(deleteLocationsStartMarker != null){
                deleteLocationsStartMarker?.remove()
                deleteLocationsStartMarker = null
            }

            if(deleteLocationsGoalMarker != null){
                deleteLocationsGoalMarker?.remove()
                deleteLocationsGoalMarker = null
            }

            // Pin images are built once from drawables and cached in the fields for later
            // previews.
            if(startImage == null){
                val startIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_startpin)?.toBitmap()
                startImage = BitmapDescriptorFactory.fromBitmap(startIcon!!)
            }

            if(goalImage == null){
                val goalIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_goalpin)?.toBitmap()
                goalImage = BitmapDescriptorFactory.fromBitmap(goalIcon!!)
            }

            // Start and goal follow the kept points: with marks [0] on 5 points, start sits on
            // index 1 while goal stays on index 4.
            val start = points.first()
            val goal = points.last()
            deleteLocationsStartMarker = map.addMarker(
                    MarkerOptions()
                            .position(start)
                            .flat(true)
                            .anchor(0.5f, 0.5f)
                            .icon(startImage))

            deleteLocationsGoalMarker = map.addMarker(
                    MarkerOptions()
                            .position(goal)
                            .flat(true)
                            .anchor(0.5f, 0.5f)
                            .icon(goalImage))


            // The normal route line is removed while the editor lines, pins and delete markers are
            // only hidden; the else branch calls setPolyline and shows the pins again.
            if (polyline != null) {
                polyline!!.remove()
            }
            for (line in polylines) {
                line.isVisible = false
            }

            if (startMarker != null) {
                startMarker?.isVisible = false
            }

            if (goalMarker != null) {
                goalMarker?.isVisible = false
            }

            for (marker in deleteLocationMarkers) {
                marker.isVisible = false
            }

            if (userPositionMarker != null) {
                userPositionMarker?.isVisible = false
            }

            // Slider and step buttons are disabled so the marked set cannot change while the
            // preview shows it.
            deleteLocationsControllerEnabledInPreview(false)
            deleteLocationsPreviewButton.text = resources.getString(R.string.preview_cancel)
        } else {
            if (deleteLocationsPreviewPolyline != null) {
                deleteLocationsPreviewPolyline!!.remove()
                deleteLocationsPreviewPolyline = null
            }

            if (deleteLocationsStartMarker != null) {
                deleteLocationsStartMarker?.remove()
                deleteLocationsStartMarker = null
            }

            if (deleteLocationsGoalMarker != null) {
                deleteLocationsGoalMarker?.remove()
                deleteLocationsGoalMarker = null
            }

            // Redraws the route that was removed when preview began.
            setPolyline()

            if (startMarker != null) {
                startMarker?.isVisible = true
            }

            if (goalMarker != null) {
                goalMarker?.isVisible = true
            }

            for (marker in deleteLocationMarkers) {
                marker.isVisible = true
            }

            if (userPositionMarker != null) {
                userPositionMarker?.isVisible = true
            }

            deleteLocationsControllerEnabledInPreview(true)
            deleteLocationsPreviewButton.text = resources.getString(R.string.preview)
        }
    }

    /**
     * Passed false when preview starts and true when it ends.
     */
    fun deleteLocationsControllerEnabledInPreview(value : Boolean){                                     //delete locations controller enable in preview
        deleteLocationsSlider.isEnabled = value
        deleteLocationsBackwardButton.isEnabled = value
        deleteLocationsForwardButton.isEnabled = value
        deleteLocationsDeleteButton.isEnabled = value
    }

    fun tapDeleteLocationsSave() {                                          //delete locations save tap
        if(isNowDeleteLocationsSave){
            return
        }
        // Same guard as preview: no marks means nothing to save, and all points marked would leave
        // an empty route.
        if(deleteLocationIndexList.isEmpty() || deleteLocationIndexList.size == gpsLog!!.locations.size){
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.delete_locations_save_before_error_alert))
                .setPositiveButton(resources.getString(R.string.ok),
                    { dialog, which ->
                    })
                .show()
            return
        }

        // Premium users save freely; others need a positive DeleteLocationsItem count, which the
        // save thread lowers by one, otherwise showRewardedAd is called. Example: a count of 1
        // saves and leaves 0, so the next save goes to showRewardedAd.
        if(checkPremiumAddon()){
            saveDeleteLocations()
        }else{
            val itemCount = AppPreferences["DeleteLocationsItem"] as Int
            if(itemCount > 0){
                saveDeleteLocations()
            }else{
                showRewardedAd()
            }
        }
    }

    fun saveDeleteLocations(){
        // Handed to the save action, which runs on a background thread.
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.delete_locations_save_confirm))
            .setPositiveButton(resources.getString(R.string.ok),
                { dialog, which ->
                    isNowDeleteLocationsSave = true
                    // The save runs off the UI thread; the lock flag was set just before and the action
                    // clears it when the log, its locations and the map are rewritten.
                    thread(block = SaveDeleteLocationsAction(activity))
                })
            .setNegativeButton(resources.getString(R.string.cancel),
                { dialog, which ->
                })
            .show()
    }

    /**
     * Moves one point back, then syncs the index and map through changeDeleteLocationsSlider.
     */
    fun tapDeleteLocationsBackward() {                                      //delete locations backward button
        if(isNowDeleteLocationsSave){
            return
        }
        deleteLocationsSlider.progress = deleteLocationsSlider.progress - 1
        changeDeleteLocationsSlider()
    }

    /**
     * Moves one point forward, then syncs the index and map the same way as the backward button.
     */
    fun tapDeleteLocationsForward() {                                       //delete locations forward button
        if(isNowDeleteLocationsSave){
            return
        }
        deleteLocationsSlider.progress = deleteLocationsSlider.progress + 1
        changeDeleteLocationsSlider()
    }

    /**
     * Toggles the current point, so tapping a marked point unmarks it. Example: marks [4,7] with
     * current 7 find position 1, so the marker at position 1 and the entry 7 are removed, leaving
     * [4].
     */
    fun tapDeleteLocationsDelete() {                                        //delete locations delete button
        if(isNowDeleteLocationsSave){
            return
        }
        val index = deleteLocationIndexList.indexOf(currentDeleteLocationIndex)
        if (index != -1){
            Log.d("debug", "index:" +index)
            // すでにリストに追加されていたら
            // マーカ削除 と インデクスリスト削除
            deleteLocationMarkers[index].remove()
            deleteLocationMarkers.removeAt(index)
            deleteLocationIndexList.removeAt(index)
        }else{
            // リストにないので
            // インデクスリスト追加　と　マーカ追加
            deleteLocationIndexList.add(currentDeleteLocationIndex)

            // The delete pin image is loaded once and reused for every marked point.
            if(deleteLocationBitmap == null) {
                deleteLocationBitmap = BitmapDescriptorFactory.fromResource(R.drawable.delete_location_pin_1x)
            }

            val position = LatLng(gpsLog!!.locations[currentDeleteLocationIndex].location.latitude, gpsLog!!.locations[currentDeleteLocationIndex].location.longitude)

            // マーカを追加する
            val marker = map.addMarker(
                MarkerOptions()
                    .position(position)
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(deleteLocationBitmap)
            )

            // addMarker is typed as nullable here, so only a returned marker is stored.
            if(marker != null) {
                deleteLocationMarkers.add(marker)
            }
        }
    }

    /**
     * Offers two choices: sending opens NotoGPSArtDialog with the current map bearing, and the
     * about item opens the resource URL in a viewer app only if some activity can handle it.
     */
    fun exportFileToEmail(){
        val items = arrayOf<CharSequence>(resources.getString(R.string.noto_send), resources.getString(R.string.noto_about))

        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setItems(items,
                { dialog, which ->
                    val selectedString = items[which]
                    // Choices are matched by their displayed text, so the two string resources
                    // must stay distinct.
                    if(selectedString == resources.getString(R.string.noto_send)){
                        val dialog = NotoGPSArtDialog()
                        val bundle = Bundle().apply {
                            // toInt drops the fraction, so a bearing of 271.9 degrees is passed as
                            // 271.
                            putInt(NotoGPSArtDialog.MAP_BEARING, map.cameraPosition.bearing.toInt())
                        }
                        dialog.arguments = bundle
                        dialog.show(supportFragmentManager, "")
                    }else if(selectedString == resources.getString(R.string.noto_about)) {
                        val uri = Uri.parse(resources.getString(R.string.noto_about_url))
                        val intent = Intent(Intent.ACTION_VIEW, uri)

                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                })
            .setNegativeButton("キャンセル",
                { dialog, which ->
                    Log.d("debug", "map heading:" + map.cameraPosition.bearing)
                    dialog.cancel()
                })
            .show()

    }

    /**
     * Builds the message body from the dialog fields and passes it, with the event text, to
     * createAndSendEmail. The greeting word follows the name for a Japanese device locale and
     * comes before it otherwise.
     */
    override fun onNotGPSArtDialogPositiveClick(dialog: NotoGPSArtDialog) {
        var email_name = dialog.nameText
        var event_id = dialog.eventText

        var title = email_name
        // Resources.getSystem reads the device locale rather than the app's own configuration, and
        // equality with Locale.JAPAN needs both language ja and country JP.
        if(Resources.getSystem().configuration.locales[0] == Locale.JAPAN){
            title = title + " " + resources.getString(R.string.noto_send_dear)
        }else{
            title = resources.getString(R.string.noto_send_dear) + " " + title
        }

        var local_body:String = ""

        local_body = local_body + title + "\n\n" + resources.getString(R.string.noto_send_body1)

        // Name and event lines appear only when non-empty, while the turn line is always added.
        if (email_name.length > 0)
            local_body = local_body + "name:" + email_name + "\n"

        if (event_id.length > 0)
            local_body = local_body + "event:" + dialog.eventText + "\n"

        // The bearing is the dialog's mapBearing; exportFileToEmail fills the MAP_BEARING argument
        // from the camera before showing the dialog.
        var bearing = dialog.mapBearing
        local_body = local_body + "turn:" + bearing + "\n"

        local_body = local_body + resources.getString(R.string.noto_send_body2)

        createAndSendEmail(false, local_body, dialog.eventText)
    }

    fun createAndSendEmail(isInsertMetaData:Boolean,body:String,eventId:String){

        // ファイル添付のメール送却

        // GPXファイルの作成
        this.gpxFileName = "Log" + getDateTime(this.gpsLog!!.logStartDate,"yyyyMMdd-HHmmss")+".gpx"
        // The name comes from the log start date, so exporting the same log twice overwrites the
        // same file.
        val file = File(this.applicationContext.filesDir, gpxFileName)
        // use closes the writer even if createGPXFile throws, so the file is complete and flushed
        // before it is shared.
        OutputStreamWriter(file.outputStream(), Charsets.UTF_8).use {
            createGPXFile(it,isInsertMetaData)
        }

        //ほかのアプリに一時的に読み込み許可する
        val path = File(this.applicationContext.filesDir, gpxFileName)
        // The authority must match a FileProvider declared for the package, and the file must lie
        // in one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this.applicationContext, this.applicationContext.packageName + ".fileprovider", path)

        Log.d("debug",uri.toString())


        val emailIntent = Intent().apply {
            action = Intent.ACTION_SEND
            //作成したファイル選択前の画面でのメール送信先と件名
            putExtra(Intent.EXTRA_EMAIL, arrayOf("send@mail.example"))
            // eventId is appended directly to the localized subject with no separator.
            putExtra(Intent.EXTRA_SUBJECT, this@GPSLogViewActivity.resources.getString(R.string.noto_send_subject)+eventId)
            putExtra(Intent.EXTRA_TEXT, body)
            //作成したファイルを添付する
            putExtra(Intent.EXTRA_STREAM, uri)
            //添付ファイルのmimeTypeを指定する
            type = "text/xml"
            // Gives the app the user picks temporary read access to the attachment URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

        // A null title makes the chooser show its default title.
        val chooserIntent = Intent.createChooser(emailIntent, null)
        startExportForResult.launch(chooserIntent)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Keys for intent extras that carry log ids, and the file name used for the shared image.
     */
    companion object {
        const val EXTRA_DATA_OLDLOGID = "selrolio.com.routehistory.oldlogid"
        const val EXTRA_DATA_ADDLOGID = "selrolio.com.routehistory.addlogid"
        const val IMG_FILE_NAME = "share.jpg"
    }
}
