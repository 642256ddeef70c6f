/*
 * Runs a route-recording screen on top of a Google map, with LocationManagerService doing the GPS
 * work and this activity showing what it records. Once location permission is granted, the
 * activity starts and binds the service and listens for its local location broadcasts. Each
 * broadcast moves the camera and the user marker, and recorded fixes also extend the route
 * polyline. Worker threads read earlier routes and waypoints from the Room database, set a
 * finished flag, and post drawing to the main handler, which draws only after the map exists and
 * the first global layout has run. Recording state, the live log and its point list are static
 * fields on LocationManagerService, so they outlive this screen. Location sharing goes through
 * Firebase Realtime Database rooms: paid members keep a live listener on a room's locations, while
 * free members poll the room on a repeating handler runnable.
 */
package selrolio.com.routehistory

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import selrolio.com.routehistory.CustomView.ShareLocationSettings
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.AllViewGPSLog
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.functions.getMeterToFeet
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import android.widget.Toast
import android.app.NotificationChannel
import android.os.Bundle
import selrolio.com.routehistory.Extension.ChangeMapType
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.functions.checkNowRecording
import selrolio.com.routehistory.global.Constants
import com.google.android.gms.maps.SupportMapFragment
import kotlin.concurrent.thread
import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import selrolio.com.routehistory.functions.checkDarkMode
import selrolio.com.routehistory.global.Start
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import android.app.PendingIntent
import selrolio.com.routehistory.functions.getRGBtoHUE
import com.google.android.gms.maps.model.PolylineOptions
import android.location.LocationManager
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.initGPSLog
import selrolio.com.routehistory.functions.getUnixTime
import java.util.UUID
import android.widget.RadioGroup
import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.convertMinuteToMillisecond
import selrolio.com.routehistory.global.ShareLocationInterval
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selrolio.com.routehistory.data.RealtimeDbRoomInfo
import selrolio.com.routehistory.data.RealtimeDbRoomInfoSecret
import selrolio.com.routehistory.data.RealtimeDbRoomRegister
import selrolio.com.routehistory.data.RealtimeDbStructure
import selrolio.com.routehistory.data.RealtimeDbUser
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollUserDoc
import selrolio.com.routehistory.data.RealtimeDbRoomLocations
import selrolio.com.routehistory.data.RealtimeDbRoomUsers
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.Start.Companion.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.firestore.ktx.firestore
import kotlin.jvm.internal.Ref

/**
 * The dialog listener interfaces let RegisterWaypointDialog and EditWaypointDialog report back
 * here, so markers are added, retitled or removed after the dialog has handled its own data.
 */
class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback, RegisterWaypointDialog.NoticeDialogListener, EditWaypointDialog.NoticeDialogListener {
    companion object{
        /**
         * onRequestPermissionsResult compares against this code, and a result carrying any other
         * code shows the permission error dialog.
         */
        const val appRequestCode: Int = 1025
    }

    /**
     * Route of the log being recorded or extended. It stays null until the point list holds at
     * least two entries, and a fresh recording sets it back to null so that addPolyline redraws it
     * from scratch.
     */
    var polyline: Polyline? = null
    /**
     * A single reference route is drawn into oldPolyline, while list mode adds one entry to
     * oldPolylines for each loaded log.
     */
    var oldPolyline: Polyline? = null
    var oldPolylines = arrayListOf<Polyline>()
    /**
     * The marker is created on the first fix and then moved and rotated in place. Its icon is
     * chosen once, from headingUpFlag.
     */
    var userPositionMarker: Marker? = null
    var userPositionBitmapDescriptor: BitmapDescriptor? = null

    /**
     * False until the first fix. That first fix zooms to level 15; later fixes keep the zoom the
     * user has set.
     */
    var didInitialZoom: Boolean = false
    /**
     * Set by blockingZoom and cleared by blockingZoomTimer. While it is true, incoming fixes leave
     * the camera where the user put it.
     */
    var isBlockingAutoCenter: Boolean = false

    /**
     * Both flags are written on worker threads after their loads finish and read on the main
     * thread. Drawing the loaded data waits for them and for isRunGlobalLayoutListener.
     */
    var oldLogLoadingFinished: Boolean = false
    var addLogLoadingFinished: Boolean = false
    /**
     * Points of one reference log, drawn as oldPolyline. The list below holds one AllViewGPSLog
     * per log when several logs are shown.
     */
    var oldLogLocationData = arrayListOf<LocationData>()
    var oldLogLocationDataList = arrayListOf<AllViewGPSLog>()

    /**
     * Assigned only when startLocationManagerService runs, which needs the fine location
     * permission. onStartButton and onBackPressed check isInitialized before using it.
     */
    lateinit var locationManagerService: Intent
    lateinit var notificationManager: NotificationManager
    /**
     * Built once in onCreate with empty text. updateMyActivityNotificationText changes its text
     * and reposts it.
     */
    var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * True from onPause until the next onResume. onDestroy cancels all notifications only while it
     * is true, and map long presses are ignored while it is true.
     */
    private var isBackground: Boolean = false

    /**
     * Filled in by the connection callback. Code that needs the service checks
     * ::service.isInitialized, because binding finishes asynchronously after
     * startLocationManagerService.
     */
    private lateinit var service: LocationManagerService
    private var serviceBound: Boolean = false

    /**
     * Created on the main thread, so worker threads use it to get back to the UI, and it also runs
     * the auto-centre timer and the free-user polling.
     */
    private val handler = Handler()

    lateinit var map: GoogleMap

    /**
     * Most recent fix from the service, or null if the last broadcast had none. The start button
     * and the waypoint button need it, and onDestroy saves it as the next default map centre.
     */
    var oldLocation: Location? = null

    lateinit var database: AppDatabase

    lateinit var tb: androidx.appcompat.widget.Toolbar

    // UI
    var isRunGlobalLayoutListener: Boolean = false
    lateinit var shareLocationEnabledSwitch: Switch
    lateinit var startButton: Button
    lateinit var endButton: Button
    lateinit var addWaypoint: ImageView
    lateinit var timeText: TextView
    lateinit var distanceText: TextView
    lateinit var gpsErrorMessage: TextView
    lateinit var gpsAccuracy: TextView
    lateinit var shareLocationSettings: ShareLocationSettings
    /**
     * Set while a room create or delete is in flight. It blocks a second create or delete until
     * the Firebase callbacks clear it.
     */
    var isRealtimeDatabaseRunning: Boolean = false
    /**
     * Lets showYourRoomSettings look up the user's existing room only once per screen, whether the
     * lookup succeeds or fails.
     */
    private var checkedYourRoom: Boolean = false
    /**
     * Posted with a 10 second delay by blockingZoom. When it runs, incoming fixes may move the
     * camera again.
     */
    private val blockingZoomTimer = Runnable {
        isBlockingAutoCenter = false
    }

    /**
     * Both preferences are read once, when the activity is constructed, so changing them takes
     * effect only for a new instance of the screen.
     */
    private var maxHorizontalAccuracy = AppPreferences["MaxHorizontalAccuracy"] as Float
    private var headingUpFlag = AppPreferences["HeadingUpFlag"] as Boolean

    // UI 追加
    lateinit var createRoomButton: Button
    lateinit var yourRoomIdEdit: EditText
    lateinit var progressBar: ProgressBar
    lateinit var deleteRoomButton: Button
    lateinit var roomIdEdit: EditText
    lateinit var passcodeEdit: EditText
    lateinit var setRoomButton: Button
    lateinit var yourPasscodeEdit: EditText
    lateinit var shareRoomSetting: LinearLayout
    lateinit var shareRoomSettingTextView: TextView
    lateinit var yourRoomSetting: LinearLayout
    lateinit var yourRoomSettingTextView: TextView

    /**
     * Waypoints of the log being recorded or extended. Their marker stays null until addWaypoints
     * draws it, and that null test stops the same point getting a second marker.
     */
    var waypoints = arrayListOf<WayPointData>()
    /**
     * Waypoints of the reference log. They are drawn in the reference route colour and cannot be
     * edited, because the info window click only searches waypoints.
     */
    private var oldWaypoints = arrayListOf<WayPointData>()
    /**
     * Held in minutes and converted with convertMinuteToMillisecond wherever it is scheduled or
     * sent to the service.
     */
    private var shareLocationInterval = AppPreferences[AppPreferences.AppPreferenceKeys.ShareLocationInterval.name] as Int

    /**
     * Positions of other room members, keyed by userId. setShareLocations merges snapshots into
     * this list and updateShareLocations keeps one marker per entry.
     */
    var shareLocations = arrayListOf<ShareLocationData>()

    /**
     * Id of the log that new waypoints attach to. It is null when nothing is being recorded, and
     * otherwise a random UUID followed by the Unix time.
     */
    var uuidString: String? = null
    /**
     * The reference and listener are kept so the same listener can be detached in
     * shareLocationDisable or onDestroy.
     */
    private var shareLocationListener: ValueEventListener? = null
    private var shareLocationReference: DatabaseReference? = null

    /**
     * Binder callbacks keep serviceBound in step with the connection. localBroadcastSend and
     * onDestroy read serviceBound.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = (binder as LocationManagerService.LocationManagerBinder).service
            serviceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            serviceBound = false
        }
    }

    override fun onDestroy() {

        // The listener exists only while sharing with a live listener, so it is removed under its
        // own state.
        if (shareLocationListener != null) {
            shareLocationReference?.removeEventListener(shareLocationListener!!)
        }
        // The polling belongs to this screen; a new screen starts its own.
        removeFreeShareLocations()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver)
        // Saved as strings because onMapReady reads these keys back as String and parses them, to
        // centre the next map before any fix arrives.
        if (oldLocation != null) {
            AppPreferences.set("LastLocationLatitude", oldLocation!!.latitude.toString())
            AppPreferences.set("LastLocationLongitude", oldLocation!!.longitude.toString())
        }

        // Notifications are cleared only if the screen is destroyed while it is in the background.
        if (isBackground) {

            notificationManager.cancelAll()
        }

        if (serviceBound) {
            unbindService(connection)
            serviceBound = false
        }
        // The room id and passcode as typed are kept so setupShareLocation can restore them in the
        // next instance.
        AppPreferences.set("ShareLocationRoomID", roomIdEdit.text.toString())
        AppPreferences.set("ShareLocationRoomPasscode", passcodeEdit.text.toString())
        super.onDestroy()
    }

    /**
     * Launches the system share chooser for the room credentials. The chooser's result is not
     * used.
     */
    private val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }

    /**
     * Every broadcast moves the camera and the user marker and shows the accuracy. The route is
     * extended only when the fix is accurate enough and the action is DO_REC_LOCATION. For
     * example, with MaxHorizontalAccuracy 20, a fix of accuracy 35 shows the GPS error and leaves
     * the route and counters as they are. A threshold above 1000 turns the check off.
     */
    private val locationUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var pos: android.location.Location? = intent?.getParcelableExtra("selrolio.com.routehistory.location")
            Log.d("debug", "locationUpdateReceiver")
            if (intent != null) {
                Log.d("debug", intent.action.toString())
            }
            if (pos != null && intent != null) {
                Log.d("debug", pos.bearing.toString())
                setMapCenter(pos)
                drawUserPosition(pos)

                // KmMi 0 shows metres, and any other value converts the accuracy to feet.
                if (AppPreferences[AppPreferences.AppPreferenceKeys.KmMi.name] as Int == 0) {
                    gpsAccuracy.text = resources.getString(R.string.location_accuracy) + pos.accuracy
                } else {
                    gpsAccuracy.text = resources.getString(R.string.location_accuracy) + getMeterToFeet(pos.accuracy)
                }
                if (pos.accuracy > maxHorizontalAccuracy && maxHorizontalAccuracy <= 1000f) {
                    gpsErrorMessage.visibility = View.VISIBLE
                    if (AppPreferences[AppPreferences.AppPreferenceKeys.KmMi.name] as Int == 0) {
                        gpsErrorMessage.text = resources.getString(R.string.gps_error_message) + " " + resources.getString(R.string.reference_accuracy) + pos.accuracy
                    } else {
                        gpsErrorMessage.text = resources.getString(R.string.gps_error_message) + " " + resources.getString(R.string.reference_accuracy) + getMeterToFeet(pos.accuracy)
                    }
                } else {
                    if (gpsErrorMessage.visibility != View.GONE) {
                        gpsErrorMessage.visibility = View.GONE
                    }
                    // DO_GET_LOCATION only reports position. DO_REC_LOCATION means the service
                    // appended the fix to its list, so the distance and time labels and the
                    // polyline are brought up to date.
                    if (intent.action.toString() == LocationManagerServiceBroadcastActionName.DO_REC_LOCATION.toString()) {
                        if (::service.isInitialized) {
                            if (LocationManagerService.gpsLog != null) {
                                distanceText.text = getDistanceString(LocationManagerService.gpsLog!!.distance)
                                timeText.text = getHHmmssString(LocationManagerService.gpsLog!!.time)
                            }
                        }
                        addPolyline()
                    }
                }
            }
            // Updated even when the fix was too inaccurate to draw, and set to null when the
            // broadcast carried no location.
            oldLocation = pos
        }
    }

    /**
     * Nothing is sent until the service connection is up.
     */
    fun localBroadcastSend(action: String) {
        if (serviceBound) {
            LocalBroadcastManager.getInstance(this@GPSLoggerActivity).sendBroadcast(Intent(action))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.d("debug", "GPSLoggeronCreate")
        // The result code is set up front, so the caller receives it whichever path closes the
        // screen.
        setResult(1250)
        database = AppDatabase.getInstance(applicationContext)!!
        setContentView(R.layout.activity_gpslogger)

        // The channel must exist on Android 8 and later before a notification can be posted. Its
        // id has to match the one in getMyActivityNotificationBuilder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "use GPS"
            val descriptionText = "description"
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel("channelRouteHistory", name, importance)
            mChannel.description = descriptionText
            mChannel.enableVibration(false)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager.createNotificationChannel(mChannel)
        }
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationBuilder = getMyActivityNotificationBuilder("")


        var oldLogId : String? = null
        var oldLogIdList : ArrayList<String>? = null
        var addLogId : String? = null
        // While a recording is running, the log ids come from the service's static fields, so a
        // recreated screen shows the same data. Otherwise they come from the intent and are
        // written back to the service for the next recreation.
        if (checkNowRecording()){
            uuidString = LocationManagerService.nowRecordingUUID
            oldLogId = LocationManagerService.oldLogId
            oldLogIdList = LocationManagerService.oldLogIdList
            // The waypoints of the running log are loaded off the main thread. If the first layout
            // has not run yet, onGlobalLayout draws them through its checkNowRecording branch.
            thread {
                for(item in database.gpsLogDao().getWaypointsById(LocationManagerService.gpsLog!!.id)){
                    waypoints.add(WayPointData(item, null))
                }
                handler.post{
                    if(isRunGlobalLayoutListener) addWaypoints()
                }
            }

        }
        else {
            oldLogId = intent.getStringExtra(GPSLogViewActivity.EXTRA_DATA_OLDLOGID)
            oldLogIdList = intent.getStringArrayListExtra(GPSLogAllViewActivity.EXTRA_DATA_OLDLOGIDLIST)
            addLogId = intent.getStringExtra(GPSLogViewActivity.EXTRA_DATA_ADDLOGID)
            LocationManagerService.oldLogId = oldLogId
            LocationManagerService.oldLogIdList = oldLogIdList
        }

        // Exactly one of three modes runs: a single reference log, an existing log to add to, or a
        // list of logs shown together.
        if (oldLogId != null) {
            val oldLogIdCopy = oldLogId
            thread {
                val maxCount = database.gpsLogDao().getGPSLocationsMaxNoById(oldLogIdCopy)
                // Points are paged by loadLocationDataInterval. With an interval of 1000 and a
                // highest point number of 2499, locationItemMax is 2500 / 1000 = 2, so pages at
                // offsets 0, 1000 and 2000 are read.
                val locationItemMax = (maxCount + 1) / Constants.loadLocationDataInterval
                if (locationItemMax >= 0) {
                    for (Num in 0..locationItemMax) {
                        oldLogLocationData.addAll(
                                database.gpsLogDao().getGPSLocationByIdLimitOffset(oldLogIdCopy, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * Num)
                        )
                    }
                }
                for(item in database.gpsLogDao().getWaypointsById(oldLogIdCopy)){
                    oldWaypoints.add(WayPointData(item, null))
                }
                // The flag is set before the post, so onGlobalLayout sees it if it runs later. If
                // it has already run, the posted block draws directly.
                oldLogLoadingFinished = true
                handler.post{
                    if(isRunGlobalLayoutListener){
                        addOldPolyline()
                        addWaypoints()
                    }
                }
            }
        }
        else if (addLogId != null) {
            val addLogIdCopy = addLogId
            // The add state means the log is loaded but nothing is recorded until the start button
            // confirms it. The waypoint button stays hidden in this state.
            LocationManagerService.loggingState = LoggingState.add
            // join blocks the main thread until the log row is read, so the null check below can
            // decide whether to load the points.
            thread {
                LocationManagerService.gpsLog = database.gpsLogDao().getByIdFormatGPSLogOnGPSLocation(addLogIdCopy)
            }.join()
            if(LocationManagerService.gpsLog != null) {
                thread {
                    val maxCount = database.gpsLogDao().getGPSLocationsMaxNoById(addLogIdCopy)
                    val tempLocationList = ArrayList<GPSLocation>()
                    val locationItemMax: Int = (maxCount + 1) / Constants.loadLocationDataInterval
                    if (locationItemMax >= 0) {
                        for (Num in 0..locationItemMax) {
                            tempLocationList.addAll(
                                    database.gpsLogDao().getGPSLocationByIdLimitOffsetFormatGPSLocation(addLogIdCopy, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * Num)
                            )
                        }

                    }
                    // The shared static log is read again before its point list is replaced.
                    if(LocationManagerService.gpsLog != null) {
                        // The log and the service's locationList get the same list object, so
                        // addPolyline draws the loaded points and new fixes continue the same
                        // route.
                        LocationManagerService.gpsLog!!.locations = tempLocationList
                        LocationManagerService.locationList = tempLocationList
                        for(item in database.gpsLogDao().getWaypointsById(addLogIdCopy)){
                            waypoints.add(WayPointData(item, null))
                        }
                        addLogLoadingFinished = true
                        handler.post{
                            if(isRunGlobalLayoutListener){
                                addPolyline()
                                addWaypoints()
                            }
                        }

                    }
                    else {
                        Log.d("debug", "GPSLoggerActivity addLogid return@trhead")
                    }
                }
            }
        }
        else if(oldLogIdList != null && oldLogIdList.size > 0){
            // Logs are loaded one after another on a single worker thread. The progress bar is
            // updated after each log and hidden at the end.
            val oldLogIdListCopy = oldLogIdList
            thread {
                handler.post{
                    // The lateinit check guards against the post running before progressBar is
                    // assigned further down in onCreate.
                    if(::progressBar.isInitialized){
                        progressBar.visibility = View.VISIBLE
                        progressBar.max = 100
                        progressBar.progress = 0
                    }
                }
                val tempLocationList = ArrayList<LocationData>()
                // When ShowAllLogPartition is above 1, it is passed to the skipping query.
                // Otherwise every point is read.
                val showAllLogSkip = AppPreferences.get("ShowAllLogPartition") as Int
                for(oldLogId in oldLogIdListCopy){
                    val maxCount = database.gpsLogDao().getGPSLocationsMaxNoById(oldLogId)
                    tempLocationList.clear()
                    val locationItemMax = (maxCount + 1) / Constants.loadLocationDataInterval
                    if (locationItemMax >= 0) {
                        for (Num in 0..locationItemMax) {
                            if(showAllLogSkip > 1) {
                                tempLocationList.addAll(
                                        database.gpsLogDao().getGPSLocationByIdNoSkipLimitOffset(oldLogId, showAllLogSkip, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * Num)
                                )
                            }
                            else {
                                tempLocationList.addAll(
                                        database.gpsLogDao().getGPSLocationByIdLimitOffset(oldLogId, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * Num)
                                )
                            }
                        }
                    }
                    // The list is cloned because tempLocationList is cleared and refilled for the
                    // next log. Without the clone, every entry would share the last log's points.
                    oldLogLocationDataList.add(AllViewGPSLog(null, tempLocationList.clone() as ArrayList<LocationData>, 0))
                    handler.post{
                        // Integer percentage per log. With 3 logs, progRate is 33 and the bar
                        // shows 0, 33 and 66 as each log finishes, then it is hidden. With more
                        // than 100 logs, progRate is 0.
                        val progRate : Int = 100 / oldLogIdListCopy.size
                        if(::progressBar.isInitialized) {
                            progressBar.progress = oldLogIdListCopy.indexOf(oldLogId) * progRate
                        }
                    }
                }
                oldLogLoadingFinished = true
                handler.post{
                    if(isRunGlobalLayoutListener) addOldPolyline()
                    if(::progressBar.isInitialized) {
                        progressBar.visibility = View.GONE
                    }
                }
            }

        }

        if (oldLogLocationData.size <= 0) {
            Log.d("debug", "oldLogLocationData is null")
        } else {
            Log.d("debug", "oldLogLocationData is not null")
        }

        tb = findViewById(R.id.my_toolbar)
        setSupportActionBar(tb)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)

        progressBar = findViewById(R.id.search_progressBar)

        startButton = findViewById(R.id.StartButton)
        startButton.setOnClickListener {
            onStartButton()
        }
        // The label comes from the static logging state, so a screen reopened during a recording
        // shows Pause or Resume instead of Start.
        if (LocationManagerService.loggingState == LoggingState.start) {
            startButton.text = resources.getString(R.string.pause)
        } else if (LocationManagerService.loggingState == LoggingState.pause) {
            startButton.text = resources.getString(R.string.resume)
        }
        endButton = findViewById(R.id.EndButton)
        endButton.setOnClickListener {
            onEndButton()
        }

        // Hides or shows the start and end buttons together, using the end button's visibility as
        // the current state.
        var hideButton: ImageView = findViewById(R.id.hide_button)
        hideButton.setOnClickListener {
            if(endButton.visibility == View.VISIBLE) {
                endButton.visibility = View.GONE
                startButton.visibility = View.GONE
            }
            else {
                endButton.visibility = View.VISIBLE
                startButton.visibility = View.VISIBLE
            }
        }

        distanceText = findViewById(R.id.distance_label)
        timeText = findViewById(R.id.time_label)

        // onMapReady runs later. Until then map is uninitialised and the drawing methods return
        // early.
        val mapFrag = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFrag.getMapAsync(this)

        // If the permission is already granted, the service is started now. Otherwise the result
        // arrives in onRequestPermissionsResult, which calls this check again.
        checkPermission()

        gpsErrorMessage = findViewById(R.id.gps_error_message)
        gpsAccuracy = findViewById(R.id.gps_accuracy)

        val mapTypeChange = findViewById<ImageView>(R.id.maptype_change)
        mapTypeChange.setOnClickListener {
            if(::map.isInitialized) {
                ChangeMapType(map)
                changeMapTextColor()
            }
        }
        addWaypoint = findViewById(R.id.set_waypoint)
        // The waypoint is placed at the last received fix and attached to uuidString. The tap does
        // nothing before the first fix.
        addWaypoint.setOnClickListener{
            if(oldLocation != null) {
                val dialog = RegisterWaypointDialog()
                val args = Bundle()
                args.putParcelable(RegisterWaypointDialog.LOCATION, oldLocation)
                args.putString(RegisterWaypointDialog.ID, uuidString)
                dialog.arguments = args
                dialog.show(supportFragmentManager, "register_waypoint")
            }
        }
        // Waypoints can be added only while a log is recording or paused.
        if(LocationManagerService.loggingState == LoggingState.stop || LocationManagerService.loggingState == LoggingState.add){
            addWaypoint.visibility = View.INVISIBLE
        }
        else {
            addWaypoint.visibility = View.VISIBLE
        }
        // This comes last because it reads views found above and may start sharing straight away.
        setupShareLocation()
    }


    // resume
    override fun onResume() {
        Log.d("debug", "onResume")
        // Cleared on resume, so onDestroy and map long presses treat the screen as in the
        // foreground again.
        isBackground = false
        super.onResume()
    }

    // option menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.logger, menu)

        //menu color
        for (i in 0 until menu!!.size()) {
            // mutate gives this menu its own drawable state, so tinting does not change other
            // users of the same icon resource.
            val drawable = menu.getItem(i).icon
            if (drawable != null) {
                drawable.mutate()
                drawable.setTint(
                    ContextCompat.getColor(
                        this,
                        R.color.textColorPrimary
                    )
                )
            }

            // Signed-out users cannot share locations, so the share settings item is hidden.
            if (Start.auth.currentUser == null && menu.getItem(i).itemId == R.id.shareLocationSettings) {
                menu.getItem(i).isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    // option menu select
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.shareLocationSettings -> {
                // The settings panel fades in or out over 200 ms. On the way out it is set to GONE
                // only at the end of the fade, so it stays visible while fading.
                if (shareLocationSettings.visibility != View.VISIBLE) {
                    shareLocationSettings.alpha = 0.0f
                    shareLocationSettings.visibility = View.VISIBLE
                    shareLocationSettings.animate().alpha(1.0f).setDuration(200)
                } else {
                    shareLocationSettings.animate().alpha(0.0f).setDuration(200)
                        .withEndAction { shareLocationSettings.visibility = View.GONE }
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // darkmode
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Colours are reloaded from resources so that a day/night change shows on the toolbar,
        // status bar, buttons and labels. The map style is swapped too once the map exists.
        tb.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
        tb.setTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )

        val drawable = tb.navigationIcon
        if (drawable != null) {
            drawable.setTint(
                ContextCompat.getColor(
                    this,
                    R.color.textColorPrimary
                )
            )
        }
        window.statusBarColor =
            ContextCompat.getColor(
                this,
                R.color.colorPrimaryDark
            )

        startButton.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )
        endButton.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )
        startButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )
        endButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )

        distanceText.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )
        timeText.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )
        distanceText.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )
        timeText.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )

        if (this::map.isInitialized) {
            if (checkDarkMode(application)) {
                map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this,
                        R.raw.map_style_dark
                    )
                )
            } else {
                map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this,
                        R.raw.map_style
                    )
                )
            }
        }
    }

    // adjust response to permissions
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first grant result is checked, which is the fine location permission in both
        // request forms. Calling checkPermission again then starts the service.
        if (requestCode == appRequestCode) {
            Log.d("debug", "A")
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermission()
            } else {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.permission_error_title))
                    .setMessage(resources.getString(R.string.permission_error_message))
                    .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                    .show()
            }
        } else {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.permission_error_title))
                .setMessage(resources.getString(R.string.permission_error_message))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        }
    }

    // check permissions
    private fun checkPermission() {
        // Android 10 and later ask for fine and coarse location together. Earlier versions ask
        // only for fine.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocationManagerService()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android10
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                appRequestCode
            )
        } else { // under android10
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                appRequestCode
            )
        }
    }

    // location record service
    private fun startLocationManagerService() {
        // Android 8 and later need startForegroundService for a service that keeps running in the
        // background. Binding afterwards hands the service object to connection.
        locationManagerService = Intent(this, LocationManagerService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(locationManagerService)
        } else {
            startService(locationManagerService)
        }
        bindService(locationManagerService, connection, Context.BIND_AUTO_CREATE)
        // Only these two actions reach locationUpdateReceiver, which tells a plain position update
        // from a recorded one by the action.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(locationUpdateReceiver, IntentFilter().apply {
                addAction(LocationManagerServiceBroadcastActionName.DO_GET_LOCATION.toString())
                addAction(LocationManagerServiceBroadcastActionName.DO_REC_LOCATION.toString())
            })
    }

    // prepare map
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        //map style
        if (checkDarkMode(application)) {
            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark)
            )
        } else {
            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)
            )
        }

        // get default location
        map.isIndoorEnabled = false
        // The camera starts at the location saved by onDestroy, so the map does not open at an
        // arbitrary point before the first fix.
        val lat = AppPreferences["LastLocationLatitude"] as String
        val latitude = lat.toDouble()
        val lng = AppPreferences["LastLocationLongitude"] as String
        val longitude = lng.toDouble()
        val location = LatLng(latitude, longitude)
        map.moveCamera(CameraUpdateFactory.newLatLng(location))

        //setting map type
        map.mapType = AppPreferences["MapType"] as Int

        //change map text color
        changeMapTextColor()

        //marker info window
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            // Returning null keeps the default frame, and only the inner content comes from
            // getInfoContents.
            override fun getInfoWindow(marker: Marker): View? {
                return null // default window's background and margin
            }

            override fun getInfoContents(marker: Marker): View {
                val view = layoutInflater.inflate(
                    R.layout.waypoint_info_window,
                    null
                )

                view.findViewById<TextView>(R.id.title).text = marker.title.toString()
                view.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)

                view.findViewById<TextView>(R.id.description).text =
                    marker.snippet.toString()
                view.findViewById<TextView>(R.id.description).setTextColor(Color.GRAY)

                return view
            }
        })

        //click info window
        map.setOnInfoWindowClickListener {
            // Only markers of the current log's waypoints are found here. Reference waypoints and
            // shared user pins open no edit dialog.
            val data = waypoints.find { way -> way.marker == it }

            if (data != null) {
                //set bundle
                val dialog = EditWaypointDialog()
                val bundle = Bundle()
                bundle.putSerializable(EditWaypointDialog.WAYPOINTDATA, data.waypoint)
                dialog.arguments = bundle
                //show
                dialog.show(supportFragmentManager, "edit_waypoint")
            }
        }

        //click marker
        map.setOnMarkerClickListener {
            // Returning true consumes the tap on the user's own marker, so no info window or
            // camera move follows. For other markers, auto-centring is paused and the default
            // handling runs.
            if (it == userPositionMarker) {
                return@setOnMarkerClickListener true
            }

            blockingZoom()

            return@setOnMarkerClickListener false
        }

        //long click map
        map.setOnMapLongClickListener {
            //check recording now
            if (LocationManagerService.gpsLog != null && !isBackground) {

                //latlng to location
                val dummyLocation = Location("dummy")
                dummyLocation.latitude = it.latitude
                dummyLocation.longitude = it.longitude
                dummyLocation.altitude = 0.toDouble()
                dummyLocation.time = System.currentTimeMillis()
                Log.d("dummy loc", dummyLocation.toString())

                if (LocationManagerService.gpsLog != null) {
                    //set bundle
                    val dialog = RegisterWaypointDialog()
                    val bundle = Bundle()
                    bundle.putParcelable(RegisterWaypointDialog.LOCATION, dummyLocation)
                    bundle.putString(RegisterWaypointDialog.ID, LocationManagerService.gpsLog?.id)
                    dialog.arguments = bundle
                    //show
                    dialog.show(supportFragmentManager, "register_waypoint")
                }
            }
        }

        //wait for the map to draw
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Removed on its first call, so it runs once. It draws anything that finished loading
            // before the first layout, and the isRunGlobalLayoutListener flag makes later loads
            // draw directly from their posts.
            override fun onGlobalLayout() {

                //make sure you only run once
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                isRunGlobalLayoutListener = true

                //draw the old log once it has loaded
                if (oldLogLoadingFinished) {
                    addOldPolyline()
                    addWaypoints()
                }

                //draw the added log once it has loaded
                if (addLogLoadingFinished) {
                    addPolyline()
                    addWaypoints()
                }

                //draw the path when there is a recording
                if (checkNowRecording()) {
                    addPolyline()
                    addWaypoints()
                }
            }
        })

        Log.d("id", "onMapReady")

        //block zoom when the user moves the map
        map.setOnCameraMoveStartedListener {
            //Reasons why map movement started
            if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                blockingZoom()
            }
        }
    }

    // text color that fits the map type
    private fun changeMapTextColor() {
        // The accuracy label sits on the map, so its colour follows the map type. Normal maps
        // follow dark mode, satellite and hybrid use white, and terrain uses a dark grey.
        if (!this::map.isInitialized) return

        when (map.mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> {
                if (checkDarkMode(application)) {
                    gpsAccuracy.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    gpsAccuracy.setTextColor(Color.parseColor("#202020"))
                }
            }
            GoogleMap.MAP_TYPE_HYBRID -> gpsAccuracy.setTextColor(Color.parseColor("#ffffff"))
            GoogleMap.MAP_TYPE_SATELLITE -> gpsAccuracy.setTextColor(Color.parseColor("#ffffff"))
            GoogleMap.MAP_TYPE_TERRAIN -> gpsAccuracy.setTextColor(Color.parseColor("#202020"))
            else -> gpsAccuracy.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.textColorPrimary
                )
            )
        }
    }

    // set map's center
    private fun setMapCenter(location: Location) {
        // After the first fix, the camera moves only while auto-centring is not paused. The
        // current zoom is kept, and heading-up mode also turns the map to the fix's bearing.
        if (!this::map.isInitialized) return

        val latLng = LatLng(location.latitude, location.longitude)

        if (didInitialZoom) {

            if (!isBlockingAutoCenter) {
                if (headingUpFlag) {
                    map.moveCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(
                                latLng,
                                map.cameraPosition.zoom,
                                map.cameraPosition.tilt,
                                location.bearing
                            )
                        )
                    )
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                }
            }

        } else {
            // The first fix zooms to 15 whatever zoom was set before. Later fixes keep the zoom
            // the user chose.
            didInitialZoom = true

            if (headingUpFlag) {
                map.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            latLng,
                            15.0f,
                            map.cameraPosition.tilt,
                            location.bearing
                        )
                    )
                )
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
            }
        }
    }

    // user's position
    private fun drawUserPosition(location: Location) {
        if (!this::map.isInitialized) return

        val latLng = LatLng(location.latitude, location.longitude)

        // The icon is loaded once. Heading-up mode uses a direction arrow because the flat marker
        // is rotated to the bearing.
        if (userPositionBitmapDescriptor == null) {
            if (headingUpFlag) {
                userPositionBitmapDescriptor = BitmapDescriptorFactory.fromResource(
                    R.drawable.user_position_direction1x
                )
            } else {
                userPositionBitmapDescriptor = BitmapDescriptorFactory.fromResource(
                    R.drawable.gpsuserlocationpin_1x
                )
            }
        }

        if (userPositionMarker != null) {
            userPositionMarker?.let {
                it.position = latLng
                it.rotation = location.bearing
            }
        } else {
            // The marker is flat and centred, so its rotation follows the map and the arrow sits
            // on the exact position.
            userPositionMarker = map.addMarker(MarkerOptions().apply {
                position(latLng)
                flat(true)
                anchor(0.5f, 0.5f)
                rotation(location.bearing)
                icon(userPositionBitmapDescriptor)
            })
        }
    }

    /**
     * Draw polyline
     * If there is no points, no addition.
     * If there are only one point, no line added.
     * If polyline exists, update additional point.
     * If not, (re)draw polyline
     */
    private fun addPolyline() {

        // Reads the service's static point list, so it draws a recording made before this screen
        // opened as well as one made now.
        if (!::map.isInitialized) {
            return
        }

        val list = LocationManagerService.locationList
        if (list.isEmpty()) {
            return
        }

        // Once the line exists, each call adds exactly one point, the last in the list, so calls
        // must match DO_REC_LOCATION broadcasts one for one. For example, a 5-point list first
        // gives a 5-point line, and the next call makes it 6.
        if (polyline != null) {
            val lastPoint = list.last()
            val point = LatLng(lastPoint.location.latitude, lastPoint.location.longitude)
            val points = polyline!!.getPoints()
            points.add(point)
            polyline!!.setPoints(points)
        } else {
            // A single point cannot form a line. The polyline is built only from the second point
            // on, and then gets every point so far.
            if (list.size > 1) {
                val allAlpha = AppPreferences.get("RouteAlphaColor") as Int
                val allRed = AppPreferences.get("RouteRedColor") as Int
                val allGreen = AppPreferences.get("RouteGreenColor") as Int
                val allBlue = AppPreferences.get("RouteBlueColor") as Int
                val width = AppPreferences.get("RouteWidth") as Float

                // The route colour and width come from the Route preference keys, and the line is
                // drawn straight rather than geodesic.
                var route = map.addPolyline(
                    PolylineOptions().width(width).color(Color.argb(allAlpha, allRed, allGreen, allBlue))
                        .geodesic(false)
                )
                val points = route.getPoints()
                for (i in 0..(list.size - 1)) {
                    val point = LatLng(list[i].location.latitude, list[i].location.longitude)
                    points.add(point)
                }
                polyline = route
                polyline!!.setPoints(points)
            }
        }
    }

    /**
     * Draw oldPolyline
     */
    private fun addOldPolyline() {
        // Reference routes use the OldRoute preference keys, so they can be told apart from the
        // live route. In single-log mode and list mode the same colour and width are used.
        if (::map.isInitialized && oldLogLoadingFinished) {
            val allAlpha = AppPreferences.get("OldRouteAlphaColor") as Int
            val allRed = AppPreferences.get("OldRouteRedColor") as Int
            val allGreen = AppPreferences.get("OldRouteGreenColor") as Int
            val allBlue = AppPreferences.get("OldRouteBlueColor") as Int
            val width = AppPreferences.get("OldRouteWidth") as Float
            val color = Color.argb(allAlpha, allRed, allGreen, allBlue)
            if (oldLogLocationData.size > 0) {
                oldPolyline = map.addPolyline(
                    PolylineOptions().width(width).color(color)
                        .geodesic(false)
                )
                val points = oldPolyline?.getPoints()
                for (j in 0..(oldLogLocationData.size - 1)) {
                    val one = LatLng(oldLogLocationData[j].latitude, oldLogLocationData[j].longitude)
                    points!!.add(one)
                }
                oldPolyline?.setPoints(points!!)
            }
            // Each AllViewGPSLog gets its own polyline, so separate logs are not joined by a line
            // from one log's end to the next log's start.
            if (oldLogLocationDataList.size > 0) {
                for (log in oldLogLocationDataList) {
                    oldPolylines.add(
                        map.addPolyline(
                            PolylineOptions().width(width).color(color)
                                .geodesic(false)
                        )
                    )
                    val points = oldPolylines.last().getPoints()
                    for (i in 0..(log.locations.size - 1)) {
                        val point = LatLng(log.locations[i].latitude, log.locations[i].longitude)
                        points.add(point)
                    }
                    oldPolylines.last().setPoints(points)
                }
            }
        }
    }

    /**
     * Draw way points.
     */
    private fun addWaypoints() {
        if (!::map.isInitialized) {
            return
        }
        // Reference waypoints take a marker hue made from the OldRoute colour by getRGBtoHUE. The
        // current log's waypoints use the Route colour.
        if (oldLogLoadingFinished) {
            val red = AppPreferences.get("OldRouteRedColor") as Int
            val green = AppPreferences.get("OldRouteGreenColor") as Int
            val blue = AppPreferences.get("OldRouteBlueColor") as Int
            oldWaypoints.forEach {
                if (it.marker == null) {
                    it.marker = map.addMarker(MarkerOptions()
                        .position(LatLng(it.waypoint.location.latitude, it.waypoint.location.longitude))
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .icon(BitmapDescriptorFactory.defaultMarker(getRGBtoHUE(red, green, blue))))
                }
            }
        }
        // Current-log waypoints are drawn when an added log has loaded or a recording is running.
        // Only entries without a marker get one, so repeated calls add no duplicates.
        if (addLogLoadingFinished || checkNowRecording()) {
            val allRed = AppPreferences.get("RouteRedColor") as Int
            val allGreen = AppPreferences.get("RouteGreenColor") as Int
            val allBlue = AppPreferences.get("RouteBlueColor") as Int
            waypoints.forEach {
                if (it.marker == null) {
                    it.marker = map.addMarker(MarkerOptions()
                        .position(LatLng(it.waypoint.location.latitude, it.waypoint.location.longitude))
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .icon(BitmapDescriptorFactory.defaultMarker(getRGBtoHUE(allRed, allGreen, allBlue))))
                }
            }
        }
    }

    private fun getMyActivityNotificationBuilder(text: String): androidx.core.app.NotificationCompat.Builder {

        val channelId =
            "channelRouteHistory"

        val title = getText(R.string.notification_message)
        val notificationIntent = Intent(this, GPSLoggerActivity::class.java)

        // Tapping the notification opens this activity again.
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            notificationIntent, PendingIntent.FLAG_MUTABLE
        )

        // The channel id must equal the one registered in onCreate, or on Android 8 and later the
        // notification is not shown.
        return androidx.core.app.NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_stat)
            .setContentIntent(pendingIntent)

    }

    private fun updateMyActivityNotificationText(text: String) {
        if (notificationBuilder != null) {
            notificationBuilder!!.setContentText(text)
            // Id 1 is reused, so each update replaces the previous notification instead of adding
            // another.
            notificationManager.notify(1, notificationBuilder!!.build())
        }
    }

    private fun blockingZoom() {
        isBlockingAutoCenter = true
        // Any pending timer is removed first, so each new gesture restarts the full 10 seconds.
        handler.removeCallbacks(blockingZoomTimer)
        handler.postDelayed(blockingZoomTimer, 10000)//10 sec
    }


    fun onStartButton() {
        // The Intent is set only after permission was granted, so a missing Intent means the
        // permission is still missing.
        if (!::locationManagerService.isInitialized) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.permission_error_title))
                    .setMessage(resources.getString(R.string.permission_error_message))
                    .setPositiveButton(
                        resources.getString(R.string.ok),
                        { dialogInterface, i -> })
                .show()

            return
        }

        // The service binds asynchronously, so a tap that comes before the connection only shows
        // an error.
        if (!::service.isInitialized) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.service_bind_error_title))
                .setMessage(resources.getString(R.string.service_bind_error_message))
                .setPositiveButton(
                    resources.getString(R.string.ok),
                    { dialogInterface, i -> })
                .show()

            return
        }

        // State machine: stop goes to start for a new log, start goes to pause after a confirm,
        // pause goes to start, and add goes to start after a confirm once loading has finished.
        if (LocationManagerService.loggingState == LoggingState.stop) {
            // A new log needs at least one fix. Without it the tap does nothing.
            if (oldLocation != null) {
                distanceText.text = ""
                timeText.text = ""
                // The service list and save position are reset, and old waypoint markers and the
                // old route are removed, so the new log starts empty.
                service.initLocationList()
                service.saveLocationListPosition = 0
                for (waypoint in waypoints) {
                    waypoint.marker?.remove()
                }
                waypoints.clear()
                polyline?.remove()
                polyline = null
                LocationManagerService.loggingState = LoggingState.start

                // The log id is a random UUID with the current Unix time appended.
                uuidString = UUID.randomUUID().toString() + getUnixTime()
                // If the current fix passes the service's filter, it becomes the first point and
                // its time is both the start and end time. Otherwise the log starts with no points
                // and times of 0.
                if (service.addLocationFilter(oldLocation!!)) {
                    service.addLocationToLocationList(oldLocation!!, uuidString!!)
                    val defaultGroupID = AppPreferences.get("DefaultGroupID") as Int
                        LocationManagerService.gpsLog = GPSLogOnGPSLocation(
                            uuidString!!,
                            LocationManagerService.locationList,
                            oldLocation!!.time,
                            oldLocation!!.time,
                            0.0f,
                            defaultGroupID,
                            null,
                            0,
                            null
                        )
                }
                else{
                    val defaultGroupID = AppPreferences.get("DefaultGroupID") as Int
                    LocationManagerService.gpsLog = GPSLogOnGPSLocation(
                        uuidString!!,
                        LocationManagerService.locationList,
                        0,
                        0,
                        0.0f,
                        defaultGroupID,
                        null,
                        0,
                        null
                    )
                }
                LocationManagerService.nowRecordingUUID = uuidString!!
                // The log row and the points gathered so far are written on a worker thread.
                // saveLocationListPosition moves past each inserted point so later saves continue
                // from there. For example, with one point, index 0 is inserted and the position
                // becomes 1.
                thread {
                    database.gpsLogDao().insertAll(initGPSLog(LocationManagerService.gpsLog!!))
                    for (position in service.saveLocationListPosition..LocationManagerService.locationList.size - 1) {
                        database.gpsLogDao().insertGPSLocation(LocationManagerService.locationList[position])
                        service.saveLocationListPosition = position + 1
                    }
                }
                startButton.text = resources.getString(R.string.pause)
                addWaypoint.visibility = View.VISIBLE
                service.StartAutoSave()
                Toast.makeText(applicationContext, resources.getString(R.string.recording_start), Toast.LENGTH_SHORT).show()
                updateMyActivityNotificationText(getString(R.string.notification_recording))

            }
        }
        else if (LocationManagerService.loggingState == LoggingState.start) {
            // Pausing asks for confirmation first. Resuming in the branch below happens at once.
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.logging_pause_confirm))
                .setPositiveButton(
                    resources.getString(R.string.ok),
                    { dialogInterface, i ->
                        LocationManagerService.loggingState = LoggingState.pause
                        startButton.text = resources.getString(R.string.resume)
                        Toast.makeText(applicationContext, resources.getString(R.string.recording_pause), Toast.LENGTH_SHORT).show()
                        updateMyActivityNotificationText(getString(R.string.notification_pause))
                    }
                )
                .setNegativeButton(
                    resources.getString(R.string.cancel),
                    { dialogInterface, i -> })
                .show()
        }
        else if (LocationManagerService.loggingState == LoggingState.pause) {
            LocationManagerService.loggingState = LoggingState.start
            startButton.text = resources.getString(R.string.pause)
            Toast.makeText(applicationContext, resources.getString(R.string.recording_restart), Toast.LENGTH_SHORT).show()
            updateMyActivityNotificationText(getString(R.string.notification_recording))
        }
        else if (LocationManagerService.loggingState == LoggingState.add) {
            // Adding to a log may start only when its points have loaded and the log row exists.
            // Otherwise a notice is shown.
            if (addLogLoadingFinished && (LocationManagerService.gpsLog != null)) {
                AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(resources.getString(R.string.add_to_log_confirm))
                    .setPositiveButton(
                        resources.getString(R.string.ok),
                        { dialogInterface, i ->
                            service.saveLocationListPosition = LocationManagerService.locationList.size
                            // In add mode, saveLocationListPosition is set to the list size before
                            // this, so points that are already stored are not inserted again.
                            // Recording then continues under the existing log's id.
                            LocationManagerService.loggingState = LoggingState.start
                            uuidString = LocationManagerService.gpsLog?.id
                            LocationManagerService.nowRecordingUUID = uuidString!!
                            findViewById<Button>(R.id.StartButton).text = resources.getString(R.string.pause)
                            addWaypoint.visibility = View.VISIBLE
                            service.StartAutoSave()
                            Toast.makeText(applicationContext, resources.getString(R.string.recording_start), Toast.LENGTH_SHORT).show()
                            updateMyActivityNotificationText(getString(R.string.notification_recording))
                        }
                    )
                    .setNegativeButton(
                        resources.getString(R.string.cancel),
                        { dialogInterface, i -> })
                    .show()
            }
            else {
                AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(resources.getString(R.string.add_log_load_is_not_over))
                    .setPositiveButton(
                        resources.getString(R.string.cancel),
                        { dialogInterface, i -> })
                    .show()
            }
        }
    }

    fun onEndButton() {
        // Ending applies only while recording or paused. In the stop and add states the button
        // does nothing.
        if ((LocationManagerService.loggingState != LoggingState.stop) && (LocationManagerService.loggingState != LoggingState.add)){
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.logging_end_confirm))
                .setPositiveButton(
                    resources.getString(R.string.ok),
                    { dialogInterface, i ->
                        logRecordingFinish()
                        Toast.makeText(applicationContext, resources.getString(R.string.recording_end), Toast.LENGTH_SHORT).show()
                        updateMyActivityNotificationText("")
                    }
                )
                .setNegativeButton(
                    resources.getString(R.string.cancel),
                    { dialogInterface, i ->

                    })
                .show()
        }
    }

    /**
     * The service finishes the recording. The screen then returns to its idle look and drops the
     * waypoint target id.
     */
    private fun logRecordingFinish() {
        Log.d("debug", "logRecordingFinish")
        service.FinishRecording()
        startButton.text = resources.getString(R.string.start)
        addWaypoint.visibility = View.INVISIBLE
        uuidString = null
    }

    override fun onBackPressed() {
        // Leaving during a recording asks first, and confirming ends the recording. On either
        // path, sharing is turned off and the service is stopped before the screen closes.
        if ((LocationManagerService.loggingState != LoggingState.stop) && (LocationManagerService.loggingState != LoggingState.add)) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.logging_end_confirm))
                .setPositiveButton(
                    resources.getString(R.string.ok),
                    { dialogInterface, i ->
                        logRecordingFinish()
                        if (shareLocationEnabledSwitch.isChecked) {
                            shareLocationDisable()
                            shareLocationDisableFinally()
                        }
                        if (::locationManagerService.isInitialized) {
                            stopService(locationManagerService)
                        }
                        super.onBackPressed()
                    }
                )
                .setNegativeButton(
                    resources.getString(R.string.cancel),
                    { dialogInterface, i ->

                    })
                .show()
        } else {
            if (shareLocationEnabledSwitch.isChecked) {
                shareLocationDisable()
                shareLocationDisableFinally()
            }
            if (::locationManagerService.isInitialized) {
                stopService(locationManagerService)
            }
            // The recording id is cleared only on the path where no recording was running.
            LocationManagerService.nowRecordingUUID = ""
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onPause() {
        Log.d("debug", "onPause")
        isBackground = true
        super.onPause()
    }

    override fun onStop() {
        Log.d("debug", "onStop")
        super.onStop()
    }

    override fun onRegisterWaypointDialogPositiveClick(dialog: RegisterWaypointDialog) {
        // Before the map is ready, the dialog result is dropped and no marker is added.
        if (!::map.isInitialized) {
            return
        }
        // A waypoint needs a current log to belong to. The dialog has already stored the row, so
        // only its marker is added here.
        if (LocationManagerService.gpsLog != null) {
            OnRegisterWaypointDialogPositiveClick(Ref.ObjectRef(), this, dialog, Ref.ObjectRef()).invoke()
        }
    }

    override fun onEditWaypointDialogPositiveClick(dialog: EditWaypointDialog) {
        //地図が未初期化なら処理しない
        if (!::map.isInitialized) return
        // The marker update is launched on the main dispatcher and runs after this callback
        // returns. The waypoint is matched by equality with the dialog's waypoint object.
        GlobalScope.launch(Dispatchers.Main) {
            val waypoint = waypoints.firstOrNull { i -> i.waypoint == dialog.waypoint }
            if (waypoint != null) {
                // The info window shows the edited name and description again.
                waypoint.marker?.title = dialog.waypoint?.name
                waypoint.marker?.snippet = dialog.waypoint?.description
                waypoint.marker?.showInfoWindow()
            }
        }
    }

    override fun onEditWaypointDialogNeutralClick(dialog: EditWaypointDialog) {
        // The database row is deleted on a worker thread, while the marker and the list entry are
        // removed at once without waiting for the delete.
        val waypoint = waypoints.firstOrNull { i -> i.waypoint == dialog.waypoint }
        if (waypoint != null) {
            thread {
                database.gpsLogDao().deleteGPSWaypoint(waypoint.waypoint)
            }
            waypoint.marker?.remove()
            waypoints.remove(waypoint)
        }
    }

    private fun setupShareLocation() {
        //画面の要素と変数の紐付け
        shareLocationSettings = findViewById(R.id.share_location_settings)
        shareRoomSettingTextView = shareLocationSettings.findViewById(R.id.share_room_text)
        shareRoomSettingTextView.setOnClickListener {
            showShareLocationSettings()
        }
        yourRoomSettingTextView = shareLocationSettings.findViewById(R.id.your_room_text)
        yourRoomSettingTextView.setOnClickListener {
            showYourRoomSettings()
        }
        shareRoomSetting = shareLocationSettings.findViewById(R.id.share_room_setting)
        // The room fields show the id and passcode saved in onDestroy, so the last room can be
        // rejoined without typing it again.
        roomIdEdit = shareLocationSettings
            .findViewById(R.id.room_id_edit)
        passcodeEdit = shareLocationSettings
            .findViewById(R.id.passcode_edit)
        //保持していた値の表示
        roomIdEdit.text = (AppPreferences["ShareLocationRoomID"] as String).toEditable()
        passcodeEdit.text = (AppPreferences["ShareLocationRoomPasscode"] as String).toEditable()
        yourRoomSetting = shareLocationSettings.findViewById(R.id.your_room_setting)
        yourRoomIdEdit = findViewById(R.id.your_room_id_edit)
        yourPasscodeEdit = findViewById(R.id.your_passcode_edit)
        setRoomButton = shareLocationSettings.findViewById(R.id.room_set_button)
        setRoomButton.setOnClickListener {
            setYourRoomtoShareRoom()
        }
        createRoomButton = shareLocationSettings.findViewById(R.id.room_create_button)
        createRoomButton.setOnClickListener {
            createYourRoom()
        }
        deleteRoomButton = shareLocationSettings.findViewById(R.id.room_delete_button)
        deleteRoomButton.setOnClickListener {
            deleteYourRoom()
        }
        // Shares the user's own room id and passcode as text through the system share chooser.
        shareLocationSettings.findViewById<Button>(R.id.room_share_button).setOnClickListener {
            // ❷ 共有したい文字列を変数にセット
            val roomIdHeader = resources.getString(R.string.share_location_room_id)
            val roomId = yourRoomIdEdit.text
            val roomPasscodeHeader = resources.getString(R.string.share_location_passcode)
            val roomPasscode = yourPasscodeEdit.text
            val passcodeString = "$roomIdHeader:$roomId\n$roomPasscodeHeader:$roomPasscode"
            // ❸ Intentを生成
            val intent = Intent()

            // ❹ Intentのアクションに「ACTION_SEND」をセット
            intent.action = Intent.ACTION_SEND

            // ❺ Intentに各情報をセット
            intent.putExtra(
                Intent.EXTRA_TEXT,
                passcodeString
            )
            intent.type = "*/*"

            // ❻ 共有画面を起動
            startForResult.launch(intent);
        }
        // The switch starts from the service's static sharing flag, so sharing started by an
        // earlier screen is shown as on.
        shareLocationEnabledSwitch = shareLocationSettings.findViewById(R.id.share_location_enabled_switch)
        //位置共有状態を設定
        shareLocationEnabledSwitch.isChecked = LocationManagerService.isShareLocation
        //位置共有が有効な場合、位置共有を開始しておく
        if (shareLocationEnabledSwitch.isChecked) {
            // notCheckService is true because the service is usually not bound yet during
            // onCreate.
            shareLocationEnable(true)
        }
        // The listener is attached after the initial isChecked is set, so restoring the state does
        // not fire it.
        shareLocationEnabledSwitch.setOnCheckedChangeListener{ _, isChecked ->
            if(isChecked){
                shareLocationEnable()
            }else{
                shareLocationDisable()
                shareLocationDisableFinally()
            }
            Log.d("debug", "位置共有有効を${isChecked}に設定しました")
        }
        // Paid members pick from 1, 3, 5, 10 or 15 minutes. The choice is saved to preferences and
        // passed to the service in milliseconds.
        shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).setOnCheckedChangeListener { _, checkedId ->
            shareLocationInterval = when (checkedId) {
                R.id.interval_1min_radio_button -> {
                    ShareLocationInterval.Interval1min.interval
                }
                R.id.interval_3min_radio_button -> {
                    ShareLocationInterval.Interval3min.interval
                }
                R.id.interval_5min_radio_button -> {
                    ShareLocationInterval.Interval5min.interval
                }
                R.id.interval_10min_radio_button -> {
                    ShareLocationInterval.Interval10min.interval
                }
                R.id.interval_15min_radio_button -> {
                    ShareLocationInterval.Interval15min.interval
                }
                else -> ShareLocationInterval.Interval1min.interval
            }
            AppPreferences.set(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name, shareLocationInterval)
            LocationManagerService.setShareLocationInterval(convertMinuteToMillisecond(shareLocationInterval))
            Log.d("debug", "位置共有インターバルを[$shareLocationInterval]に設定しました")
        }
        // Free members can pick only 10 or 15 minutes, and any other id falls back to 15.
        shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).setOnCheckedChangeListener { _, checkedId ->
            shareLocationInterval = when (checkedId) {
                R.id.free_user_interval_10min_radio_button -> {
                    ShareLocationInterval.Interval10min.interval
                }
                R.id.free_user_interval_15min_radio_button -> {
                    ShareLocationInterval.Interval15min.interval
                }
                else -> ShareLocationInterval.Interval15min.interval
            }
            AppPreferences.set(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name, shareLocationInterval)
            LocationManagerService.setShareLocationInterval(convertMinuteToMillisecond(shareLocationInterval))
            Log.d("debug", "位置共有インターバルを[$shareLocationInterval]に設定しました")
        }
        //有料会員のみ共有ルーム、共有インターバルを変更可能とする
        if (checkCloudPaidMember()) {
            // Paid members see the room tabs and the full interval list, and open on the
            // shared-room tab.
            shareLocationSettings.findViewById<LinearLayout>(R.id.room_select).visibility = View.VISIBLE
            shareLocationSettings.findViewById<LinearLayout>(R.id.your_room_setting).visibility = View.GONE
            showShareLocationSettings()
            shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).visibility = View.VISIBLE
            shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).visibility = View.GONE
            shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).check(convertShareLocationIntervalToRadioButton(shareLocationInterval))
        } else {
            // Free members get no room tabs. Whatever the free radio group shows, the interval is
            // then forced to 15 minutes, saved and sent to the service.
            shareLocationSettings.findViewById<LinearLayout>(R.id.room_select).visibility = View.GONE
            shareLocationSettings.findViewById<LinearLayout>(R.id.your_room_setting).visibility = View.GONE
            shareLocationSettings.findViewById<RadioGroup>(R.id.share_location_interval_radio_group).visibility = View.GONE
            shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).visibility = View.VISIBLE
            shareLocationSettings.findViewById<RadioGroup>(R.id.free_user_share_location_interval_radio_group).check(convertFreeUserShareLocationIntervalToRadioButton(shareLocationInterval))
            //無料会員は15分間隔に固定する
            shareLocationInterval = ShareLocationInterval.Interval15min.interval
            AppPreferences.set(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name, shareLocationInterval)
            LocationManagerService.setShareLocationInterval(
                convertMinuteToMillisecond(shareLocationInterval))
        }
    }
    // 共有画面から戻った時の処理

    private fun convertShareLocationIntervalToRadioButton(interval: Int): Int{
        // Maps a stored interval to its radio button. An unknown value selects the 1 minute
        // button.
        if(interval == ShareLocationInterval.Interval1min.interval){
            return R.id.interval_1min_radio_button
        }
        if(interval == ShareLocationInterval.Interval3min.interval){
            return R.id.interval_3min_radio_button
        }
        if(interval == ShareLocationInterval.Interval5min.interval){
            return R.id.interval_5min_radio_button
        }
        if(interval == ShareLocationInterval.Interval10min.interval){
            return R.id.interval_10min_radio_button
        }
        if(interval == ShareLocationInterval.Interval15min.interval){
            return R.id.interval_15min_radio_button
        }
        return R.id.interval_1min_radio_button
    }


    private fun convertFreeUserShareLocationIntervalToRadioButton(interval: Int): Int {
        // An unknown value selects the 15 minute button, the interval free members are held to.
        return when(interval){
            ShareLocationInterval.Interval10min.interval -> {R.id.free_user_interval_10min_radio_button}
            ShareLocationInterval.Interval15min.interval -> {R.id.free_user_interval_15min_radio_button}
            else -> {R.id.free_user_interval_15min_radio_button}
        }
    }

    /**
     * Switches to the shared-room tab and marks it with the frame background.
     */
    private fun showShareLocationSettings(){
        shareRoomSetting.visibility = View.VISIBLE
        yourRoomSetting.visibility = View.GONE
        shareRoomSettingTextView.background = resources.getDrawable(R.drawable.frame_style_glay)
        yourRoomSettingTextView.background = null
    }

    private fun showYourRoomSettings(){
        // If no room id is shown, the user's record is read from the users node once per screen.
        // An existing room's id and passcode are filled in and the passcode is made read-only.
        // With no room, the passcode stays editable for a new room.
        if (yourRoomIdEdit.text.length <= 0 && !checkedYourRoom) {
            val root = Firebase.database.reference
            val users = root.child(RealtimeDbStructure.root_users)
            users.child(Start.auth.currentUser!!.uid).get()
                .addOnSuccessListener {
                    Log.d("debug-realtime", "get already created room:${it.exists()}")
                    val user = RealtimeDbUser.from(it)
                    if (user != null) {
                        yourRoomIdEdit.setText(user.room_id.toEditable())
                        yourPasscodeEdit.setText(user.pass?.toEditable() ?: "".toEditable())
                        yourPasscodeEdit.isFocusable = false
                        yourPasscodeEdit.isFocusableInTouchMode = false
                    } else {
                        yourPasscodeEdit.isFocusable = true
                        yourPasscodeEdit.isFocusableInTouchMode = true
                    }
                    checkedYourRoom = true
                }
                .addOnFailureListener {
                    Log.d("debug-realtime", "error get already created room:${it}")
                    checkedYourRoom = true
                }
        }
        shareRoomSetting.visibility = View.GONE
        yourRoomSetting.visibility = View.VISIBLE
        shareRoomSettingTextView.background = null
        yourRoomSettingTextView.background = resources.getDrawable(R.drawable.frame_style_glay)
    }

    private fun createYourRoom(){
        // Only paid members may create a room, and only when no other room operation is running
        // and sharing is off.
        if (!checkCloudPaidMember()
            || isRealtimeDatabaseRunning
            || shareLocationEnabledSwitch.isChecked
        ) {
            Toast.makeText(applicationContext, resources.getString(R.string.create_your_room_error), Toast.LENGTH_LONG).show()
        } else {
            // After the confirm, the user's record is read first. What to do with it is left to
            // CreateYourRoomSnapshotHandler, and a read failure clears the busy flag.
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.room_create_confirm))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                    isRealtimeDatabaseRunning = true
                    Log.d("debug-realtime", "room create process")
                    val root = Firebase.database.reference
                    val users = root.child(RealtimeDbStructure.root_users)
                    users.child(Start.auth.currentUser!!.uid).get()
                        .addOnSuccessListener(CreateYourRoomSnapshotHandler(root, this))
                        .addOnFailureListener {
                            Log.d("debug-realtime", "error get already created room:${it}")
                            isRealtimeDatabaseRunning = false
                            Toast.makeText(
                                applicationContext,
                                resources.getString(R.string.room_create_failure),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        .addOnCompleteListener {
                            Log.d("debug-realtime", "complete listener")
                        }
                }
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .show()
        }
    }

    /**
     * A new key is generated under rooms with push. The room data and the user's pointer to it are
     * written in one multi-path updateChildren, so both paths are updated together or neither is.
     */
    internal fun exeCreateYourRoom() {
        val root = Firebase.database.reference
        val owner = Start.auth.currentUser!!.uid
        val roomInfo = RealtimeDbRoomInfoSecret(yourPasscodeEdit.text.toString()).toMap()
        val secureSetting = RealtimeDbRoomInfo().toMap()
        val roomInfoSet = RealtimeDbRoomRegister(owner, roomInfo, secureSetting)
        val rooms = root.child(RealtimeDbStructure.root_rooms)
        // push only makes a unique child key on the client. Nothing is stored until updateChildren
        // runs.
        val room = rooms.push()
        val user_data =
            RealtimeDbUser(room.key.toString(), yourPasscodeEdit.text.toString())
        val users = root.child(RealtimeDbStructure.root_users)
        val user = users.child(Start.auth.currentUser!!.uid)
        // The keys are full paths from the root, which lets a single update write two separate
        // branches.
        val user_room_update = hashMapOf<String, Any>(
            room.path.toString() to roomInfoSet.toMap(),
            user.path.toString() to user_data.toMap(),
        )
        Log.d("debug-realtime", "room path:${room.path}")
        Log.d("debug-realtime", "user path:${user.path}")
        root.updateChildren(user_room_update)
            .addOnSuccessListener {
                Log.d("debug-realtime", "room create success")
                // On success, the busy flag is cleared and the fields show the new room. The
                // passcode is locked because it is now stored.
                isRealtimeDatabaseRunning = false
                yourRoomIdEdit.setText(room.key?.toEditable() ?: "".toEditable())
                yourPasscodeEdit.setText(user_data.pass?.toEditable() ?: "".toEditable())
                yourPasscodeEdit.isFocusable = false
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.room_create_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .addOnFailureListener {
                Log.d("debug-realtime", "room create failure:${it}")
                isRealtimeDatabaseRunning = false
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.room_create_failure),
                    Toast.LENGTH_SHORT
                ).show()
            }
    }

    private fun deleteYourRoom() {
        // Deleting follows the same guards as creating. The user's record is handed to
        // DeleteYourRoomSnapshotHandler, and only the read-failure path is handled here.
        if (!checkCloudPaidMember()
            || isRealtimeDatabaseRunning
            || shareLocationEnabledSwitch.isChecked
        ) {
            Toast.makeText(applicationContext, resources.getString(R.string.delete_your_room_error), Toast.LENGTH_LONG).show()
        } else {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.room_delete_confirm))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                    isRealtimeDatabaseRunning = true
                    val root = Firebase.database.reference
                    val users = root.child(RealtimeDbStructure.root_users)
                    users.child(Start.auth.currentUser!!.uid).get()
                        .addOnSuccessListener(DeleteYourRoomSnapshotHandler(root, this))
                        .addOnFailureListener {
                            Log.d("debug-realtime", "error get already created room:${it}")
                            Toast.makeText(
                                applicationContext,
                                resources.getString(R.string.room_delete_failure),
                                Toast.LENGTH_SHORT
                            ).show()
                            isRealtimeDatabaseRunning = false
                        }
                }
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .show()
        }
    }

    private fun setYourRoomtoShareRoom(){
        // The shared room cannot be changed while sharing is on. Otherwise the user's own room id
        // and passcode are copied into the fields used to join.
        if (shareLocationEnabledSwitch.isChecked){
            Toast.makeText(applicationContext, resources.getString(R.string.set_your_room_to_share_room_error), Toast.LENGTH_LONG).show()
        } else {
            roomIdEdit.setText(yourRoomIdEdit.text)
            passcodeEdit.setText(yourPasscodeEdit.text)
            showShareLocationSettings()
        }
    }

    private fun shareLocationEnable(notCheckService: Boolean = false) {
        // Because && binds tighter than ||, this fails when there is no signed-in user, when the
        // room id is empty, or when the service is unbound and notCheckService is false. With
        // notCheckService true, an unbound service alone does not block.
        if(Start.auth.currentUser == null || roomIdEdit.text.length <= 0 || !::service.isInitialized && !notCheckService) {
            shareLocationDisableFinally()
            Toast.makeText(applicationContext, resources.getString(R.string.share_location_non_room_id), Toast.LENGTH_LONG).show()
        } else {
            try {
                val root = Firebase.database.reference
                val room_check = root.child(RealtimeDbStructure.root_rooms).child(roomIdEdit.text.toString())
                val user_check = root.child(RealtimeDbStructure.root_rooms).child(roomIdEdit.text.toString())
                    .child(RealtimeDbStructure.root_rooms_users).child(Start.auth.currentUser!!.uid)
                // If the room can be read and this user owns it, sharing starts directly. If it
                // exists with another owner, or does not exist, sharing is turned off.
                room_check.get()
                    .addOnSuccessListener {
                        if (it.exists()){
                            // roomID exists in database
                            if (it.child(RealtimeDbRoomRegister.key_owner).value.toString() == Start.auth.currentUser!!.uid){
                                startShareLocation()
                            } else {
                                shareLocationDisableFinally()
                                Toast.makeText(applicationContext, resources.getString(R.string.join_room_failure), Toast.LENGTH_LONG).show()
                            }
                        } else {
                            shareLocationDisableFinally()
                            Toast.makeText(applicationContext, resources.getString(R.string.join_room_failure), Toast.LENGTH_LONG).show()
                        }
                    }
                    .addOnFailureListener {
                        Log.d("debug-realtime", "get room failure:${it}")
                        // When reading the room fails, the user's own entry under the room is read
                        // and passed to ShareLocationEnableHandler. If that read also fails,
                        // joinRoom writes the entry.
                        user_check.get()
                            .addOnSuccessListener(ShareLocationEnableHandler(this))
                            .addOnFailureListener {
                                joinRoom()
                            }
                    }
            } catch (e: java.lang.Exception) {
                // realtime database failure
                Log.d("debug", "error:${e.message}")
                // A synchronous exception while building the references or queries turns sharing
                // off, the same as a refused join.
                shareLocationDisableFinally()
                Toast.makeText(applicationContext, resources.getString(R.string.join_room_failure), Toast.LENGTH_SHORT).show()
            }
        }

    }


    /**
     * Free-member polling: reads the newest child by time under the room's locations and sends
     * this device's position while sharing. Then it merges the result into the markers and
     * schedules itself again after the current interval.
     */
    val getFreeUserShareLocations: Runnable = Runnable {
        shareLocationReference?.orderByChild(RealtimeDbRoomLocations.key_time)
            ?.limitToLast(1)
            ?.get()?.addOnSuccessListener {
                Log.d("debug-realtime", "get data success:" + it.value)
                // The own position is sent only while sharing, with the service bound and holding
                // a fix that has latitude and longitude.
                if (LocationManagerService.isShareLocation && ::service.isInitialized && service.location?.latitude != null && service.location?.longitude != null) {
                    service.sendLocation()
                }
                setShareLocations(it)
            }?.addOnFailureListener {Log.d("debug-realtime", it.toString())}
        // The next run is scheduled whether the read succeeded or not, so polling goes on until
        // removeFreeShareLocations removes it.
        handler.postDelayed(getFreeUserShareLocations, convertMinuteToMillisecond(shareLocationInterval))
    }

    private fun shareLocationEnableFinally() {
        // The service flag and room id are set, and fast sharing started, only the first time. The
        // switch and the locked fields are updated on every call.
        if(!LocationManagerService.isShareLocation && ::service.isInitialized) {
            LocationManagerService.isShareLocation = true
            LocationManagerService.shareLocationRoomId = roomIdEdit.text.toString()
            service.startFastShareLocation()
        }

        shareLocationEnabledSwitch.isChecked = true
        AppPreferences["ShareLocationEnabled"] = true
        roomIdEdit.isFocusable = false
        roomIdEdit.isFocusableInTouchMode = false
        passcodeEdit.isFocusable = false
        passcodeEdit.isFocusableInTouchMode = false
    }

    internal fun shareLocationDisableFinally() {
        // Unlocks the room fields so the user can pick another room. Switching the switch from on
        // to off here fires its listener, which runs shareLocationDisable and this method once
        // more.
        shareLocationEnabledSwitch.isChecked = false
        AppPreferences["ShareLocationEnabled"] = false
        roomIdEdit.isFocusable = true
        roomIdEdit.isFocusableInTouchMode = true
        passcodeEdit.isFocusable = true
        passcodeEdit.isFocusableInTouchMode = true
    }




    internal fun joinRoom() {
        // A join needs a signed-in user and a room id. Without them the switch is reset and the
        // user is told.
        if (auth.currentUser == null || roomIdEdit.text.isEmpty()) {
            shareLocationDisableFinally()
            Toast.makeText(applicationContext, resources.getString(R.string.share_location_non_room_id), Toast.LENGTH_LONG).show()
            return
        }
        val reference = Firebase.database.reference
        val userReference = reference
            .child(RealtimeDbStructure.root_rooms)
            .child(roomIdEdit.text.toString())
            .child(RealtimeDbStructure.root_rooms_users)
            .child(auth.currentUser!!.uid)
        // The member entry holds the typed passcode and is stored under the room's users node with
        // the user's uid as key.
        val users = RealtimeDbRoomUsers(passcodeEdit.text.toString())
        val userCountReference = reference
            .child(RealtimeDbStructure.root_rooms)
            .child(roomIdEdit.text.toString())
            .child(RealtimeDbStructure.root_rooms_room_info)
            .child(RealtimeDbRoomInfo.key_user_count)
        // The room's user count is handled by JoinRoomHandler only after this user's entry is
        // written. On failure the switch and fields go back to the disabled state.
        userReference
            .setValue(users)
            .addOnSuccessListener(JoinRoomHandler(userCountReference, this, userReference))
            .addOnFailureListener{
                Log.d("debug-realtime", "room join failure:" + it.toString())
                shareLocationDisableFinally()
                Toast.makeText(applicationContext, resources.getString(R.string.join_room_failure), Toast.LENGTH_LONG).show()
            }
    }


    internal fun startShareLocation() {
        // Paid members get a live listener on the room's locations. The listener object is created
        // once and reused if sharing is turned on again.
        if (checkCloudPaidMember() && roomIdEdit.text.isNotEmpty()) {
            shareLocationReference = Firebase.database.reference
                .child(RealtimeDbStructure.root_rooms)
                .child(roomIdEdit.text.toString())
                .child(RealtimeDbStructure.root_rooms_locations)

            if (shareLocationListener == null) {
                shareLocationListener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        Log.d("debug-realtime", "get data listener:" + snapshot)
                        // Each update checks paid status again. If the membership has lapsed,
                        // sharing is turned off and the user is told, instead of updating markers.
                        if (!checkCloudPaidMember()) {
                            shareLocationDisable()
                            shareLocationDisableFinally()
                            AlertDialog.Builder(this@GPSLoggerActivity)
                                .setTitle(resources.getString(R.string.confirmation))
                                .setMessage(resources.getString(R.string.disabled_share_location_oncancelled))
                                .setPositiveButton(resources.getString(R.string.ok), null)
                                .show()
                        } else {
                            setShareLocations(snapshot)
                        }
                    }

                    // If the listener is cancelled by the database, for example when read access
                    // is refused, sharing is turned off and the user is told.
                    override fun onCancelled(error: DatabaseError) {
                        val className = this@GPSLoggerActivity.localClassName
                        Log.d("debug-realtime", "error listener:"  + error + " " + className)
                        shareLocationDisable()
                        shareLocationDisableFinally()
                        AlertDialog.Builder(this@GPSLoggerActivity)
                            .setTitle(resources.getString(R.string.confirmation))
                            .setMessage(resources.getString(R.string.disabled_share_location_oncancelled))
                            .setPositiveButton(resources.getString(R.string.ok), null)
                            .show()
                    }
                }
            }
            shareLocationReference!!.addValueEventListener(shareLocationListener!!)
            shareLocationEnableFinally()
        } else if(!checkCloudPaidMember() && auth.currentUser != null && roomIdEdit.text.isNotEmpty()){
            // Signed-in free members use polling instead. The first run is posted now and it keeps
            // rescheduling itself.
            shareLocationReference = Firebase.database.reference
                .child(RealtimeDbStructure.root_rooms)
                .child(roomIdEdit.text.toString())
                .child(RealtimeDbStructure.root_rooms_locations)
            handler.post(getFreeUserShareLocations)
            shareLocationEnableFinally()
        } else {
            // Any other case, such as a missing room id, turns sharing off.
            shareLocationDisableFinally()
            Toast.makeText(applicationContext, resources.getString(R.string.disabled_share_location_oncancelled), Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Schedules one delayed poll. The runnable reschedules itself after that.
     */
    internal fun startDelayGetFreeShareLocations() {
        handler.postDelayed(getFreeUserShareLocations, convertMinuteToMillisecond(shareLocationInterval))
    }
    /**
     * Removes every pending poll, which ends the free-member loop.
     */
    private fun removeFreeShareLocations() {
        handler.removeCallbacks(getFreeUserShareLocations)
    }
    /**
     * Tears down both sharing styles: the listener is detached, polling is stopped, and all other
     * members' markers are removed before the service stops sharing.
     */
    private fun shareLocationDisable() {
        if (shareLocationReference != null) {
            if(shareLocationListener != null) {
                shareLocationReference!!.removeEventListener(shareLocationListener!!)
            }
            shareLocationReference = null
            shareLocationListener = null
        }
        removeFreeShareLocations()

        for (data in shareLocations) {
            if (data.marker != null) {
                data.marker!!.remove()
            }
        }
        shareLocations.clear()

        if (::service.isInitialized) {
            service.removeShareLocation()
        }
    }


    internal fun setShareLocations(snapshot: DataSnapshot) {
        // Empty snapshots and signed-out users are ignored, so existing markers stay as they are.
        if (!snapshot.exists() || auth.currentUser == null) {
            return
        }

        val dataList = arrayListOf<ShareLocationData>()
        for (data in snapshot.children) {
            Log.d("debug-realtime", data.toString())
            val userId = data.key.toString()
            // This user's own entry is skipped, so no pin appears on top of the user marker.
            if(userId != auth.currentUser!!.uid) {
                val location = RealtimeDbRoomLocations(
                        data.child(RealtimeDbRoomLocations.key_lat).value.toString().toDouble()
                        , data.child(RealtimeDbRoomLocations.key_lon).value.toString().toDouble()
                        , data.child(RealtimeDbRoomLocations.key_time).value.toString().toLong()
                )
                val shareData = ShareLocationData(
                        userId = userId
                        , marker = null
                        , userName = null
                        , location = location
                )
                dataList.add(shareData)
            }
        }

        // Merged by userId: known members get the new location, and new members are added without
        // a marker. For example, if A and B are held and the snapshot has B and C, B is updated, C
        // is added, and A is removed below.
        for (data in dataList) {
            val listData = shareLocations.filter { it.userId == data.userId }
            if(listData.isEmpty()) {
                shareLocations.add(data)
            } else {
                listData.first().location = data.location
            }
        }

        // Members missing from the snapshot are dropped and their markers removed from the map.
        val removeShareLocations = shareLocations.filter{ shareLocation ->
            dataList.filter { it.userId == shareLocation.userId }.isEmpty()
        }
        for (data in removeShareLocations) {
            shareLocations.remove(data)
            if(data.marker != null) {
                data.marker!!.remove()
            }
        }

        // Markers are drawn or moved only while the switch is on and the map exists.
        updateShareLocations()

        Log.d("debug-realtime", "shareLocations:" + shareLocations)
    }

    private fun updateShareLocations() {
        // Existing markers are moved and relabelled. A member without a marker gets a share pin,
        // and its display name is read from Firestore.
        if (shareLocations.isEmpty() || !::map.isInitialized || !shareLocationEnabledSwitch.isChecked) { return }
        for (data in shareLocations) {
            if (data.marker != null) {
                Log.d("debug", "update share location:" + data)
                data.marker!!.position = LatLng(data.location.lat, data.location.lon)
                data.marker!!.title = data.userName
                data.marker!!.snippet = getDateTime(data.location.time)
            } else {
                val redColor = AppPreferences["RouteRedColor"] as Int
                val greenColor = AppPreferences["RouteGreenColor"] as Int
                val blueColor = AppPreferences["RouteBlueColor"] as Int
                data.marker = map.addMarker(
                    MarkerOptions()
                        .position(LatLng(data.location.lat, data.location.lon))
                        .title(data.userName)
                        .snippet(getDateTime(data.location.time))
                        .icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.share_location_pin)
                        )
                )

                // Look up the display name of the sharing user
                Firebase.firestore
                    .collection(FireStoreStructure.usersColl)
                    .document(data.userId)
                    .get()
                    .addOnSuccessListener {
                        // The Firestore result lands after the marker was created. The name is
                        // stored on the entry and appears as the marker title on the next update.
                        Log.d("debug-firestore", "get user info success:" + it.id)
                        val listData = shareLocations.filter { location -> location.userId == it.id }
                        if(listData.isNotEmpty() && it.data != null) {
                            Log.d("debug-firestore", "set user name" + FireStoreUsersCollUserDoc.from(it.data!!).display_name)
                            listData.first().userName = FireStoreUsersCollUserDoc.from(it.data!!).display_name
                        }
                    }
                    .addOnFailureListener{
                        // A failed lookup sets the name to an empty string.
                        Log.d("debug-firestore", "get user info failure:" + it.toString())
                        data.userName = ""
                    }
            }
        }
    }


    private var mapCentering: Boolean? = null
    private var mapCenteringLocality: String? = null

    private var registerWaypointLatLng: LatLng? = null
}
