/*
 * Shows one stored GPS log on a map with its details, tags, chart, playback, section editing and
 * location deletion controls. onCreate reads the log by the id extra on a worker thread and waits
 * for it. A second thread then loads its locations in pages, plus its waypoints and tags, without
 * blocking, and posts back through handler to mark loading as done. The map is requested
 * asynchronously, so drawing it depends on both the data load and the layout being finished. The
 * playback, log-edit and delete-locations flags gate the edit and chart buttons, and
 * isNowDeleteLocationsSave makes back presses do nothing.
 */
package selrolio.com.routehistory

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.Dialog.TagItemDecoration
import selrolio.com.routehistory.Extension.ChangeMapType
import selrolio.com.routehistory.adapter.SelectedTagsRecyclerViewAdapter
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.initGPSLogOnGPSLocation
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.GroupId
import selrolio.com.routehistory.global.WayPointData
import selrolio.com.routehistory.global.getGroupIdStringById

import com.github.mikephil.charting.charts.LineChart
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

import io.apptik.widget.MultiSlider
import kotlin.concurrent.thread

/**
 * Acts as its own map-ready callback, group spinner listener and listener for the waypoint, tag
 * and GPS-art dialogs, so results from those dialogs come back into this activity.
 */
class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener,
    EditWaypointDialog.NoticeDialogListener,
    RegisterWaypointDialog.NoticeDialogListener,
    EditTagDialog.NoticeDialogListener,NotoGPSArtDialog.NoticeDialogListener{
    lateinit var adView: AdView
    /**
     * Checked together with playbackApplicationFlag and logEditApplicationFlag; while any of the
     * three is true, the edit and chart buttons do nothing.
     */
    private var deleteLocationsApplicationFlag = false
    lateinit var follow: ImageView
    /**
     * Null until the first worker thread in onCreate finishes, and stays null if
     * initGPSLogOnGPSLocation yields null; in that case the detail, spinner and tag setup in
     * onCreate is skipped.
     */
    var gpsLog: GPSLogOnGPSLocation? = null
    /**
     * Set on the main thread only after locations, waypoints and tags have been read; the tag edit
     * button does nothing until it is true.
     */
    var isGpsLogLoad = false
    /**
     * While true, the back callback returns without finishing the activity.
     */
    var isNowDeleteLocationsSave = false
    /**
     * Read by the posted load-finished block, which calls setupMap there only if this is already
     * true.
     */
    var isRunGlobalLayoutListener = false
    lateinit var lineChart : LineChart
    lateinit var locationSeekBar: SeekBar
    private var logEditApplicationFlag = false
    /**
     * Start index chosen by thumb 0 of twoPointLocationSlider.
     */
    private var logEditStartPosition = 0
    lateinit var loop: ImageView
    protected lateinit var map: GoogleMap
    private var playbackApplicationFlag = false
    lateinit var toolbarTitle: TextView
    lateinit var twoPointLocationSlider: MultiSlider
    /**
     * Created with the activity on the main thread, so blocks posted to it from worker threads run
     * on the UI thread, where views may be touched.
     */
    val handler = Handler()
    private var playbackStep = 1
    private var playbackSpeed = 1L
    /**
     * End index chosen by the second thumb of twoPointLocationSlider; holds -1 until it is
     * assigned.
     */
    private var logEditEndPosition = -1
    /**
     * Filled by the loader thread and shared by reference with the selected-tags adapter and the
     * tag dialog arguments.
     */
    var tags = ArrayList<GPSTag>()

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a null database instance throw here, before any view is set up.
        database = AppDatabase.getInstance(this.applicationContext)!!
        val id = intent.getStringExtra("selrolio.com.routehistory.id")
        // Runs the lookup on a worker thread but joins it at once, so gpsLog is settled before the
        // layout code below checks it.
        thread {
            gpsLog = initGPSLogOnGPSLocation(database.gpsLogDao().getById(id!!))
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

            val my_spinner_item = ArrayAdapter<String>(this, R.layout.spinner_item)
            for (target in GroupId.values()) {
                my_spinner_item.add(getGroupIdStringById(target.id))
            }
            my_spinner_item.setDropDownViewResource(R.layout.spinner_dropdown_item)

            val spinner = findViewById<Spinner>(R.id.group_edit)

            spinner.adapter = my_spinner_item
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
                    thread {
                        updateLogTitle(this)
                    }
                }
            }

            // The whole memo text is stored on every loss of focus, even when it has not changed.
            logDetail.findViewById<EditText>(R.id.memo_edit).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if(!hasFocus){
                    // log.memo の更新
                    this.gpsLog!!.memo = logDetail.findViewById<EditText>(R.id.memo_edit).text.toString()
                    // DB のメモを更新
                    thread {
                        updateLogMemo(this)
                    }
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
                setPolylineNew2()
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

}
