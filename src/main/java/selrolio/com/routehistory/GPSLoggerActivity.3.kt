package selrolio.com.routehistory

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.Extension.ChangeMapType
import selrolio.com.routehistory.data.AllViewGPSLog
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkNowRecording
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import kotlin.concurrent.thread

class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback, RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener {

    protected lateinit var map: GoogleMap
    private var notificationBuilder: NotificationCompat.Builder? = null
    lateinit var progressBar: ProgressBar
    private var oldLocation: Location? = null
    private var uuidString: String? = null
    var oldLogLocationData = ArrayList<LocationData>()
    var oldLogLocationDataList = ArrayList<AllViewGPSLog>()
    private val handler = Handler()
    var isRunGlobalLayoutListener = false


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.d("debug", "GPSLoggeronCreate")
        // Set up front so the caller gets this code however the activity is closed, unless it is
        // replaced later.
        setResult(1250)
        database = AppDatabase.getInstance(applicationContext)!!
        setContentView(R.layout.activity_gpslogger)

        // Notification channels exist only from API 26.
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


        val intent = intent
        var oldLogId : String? = null
        var oldLogIdList : ArrayList<String>? = null
        var addLogId : String? = null
        // While a recording runs, the log ids come from the service and the intent extras are
        // ignored.
        if (checkNowRecording()){
            uuidString = LocationManagerService.nowRecordingUUID
            oldLogId = LocationManagerService.oldLogId
            oldLogIdList = LocationManagerService.oldLogIdList
            thread {
                for(item in database.gpsLogDao().getWaypointsById(LocationManagerService.gpsLog!!.id)){
                    waypoints.add(WayPointData(item, null))
                }
                // Drawing is posted to the main thread and only done here if the layout listener
                // has already run.
                handler.post{
                    if(isRunGlobalLayoutListener) addWaypoints()
                }
            }

        }
        else {
            oldLogId = intent.getStringExtra("selrolio.com.routehistory.oldlogid")
            oldLogIdList = intent.getStringArrayListExtra("selrolio.com.routehistory.oldlogsid")
            addLogId = intent.getStringExtra("selrolio.com.routehistory.addlogid")
            // Kept on the service so that reopening this screen during a recording restores the
            // same ids.
            LocationManagerService.oldLogId = oldLogId
            LocationManagerService.oldLogIdList = oldLogIdList
        }

        if (oldLogId != null) {
            // Copying the var into a val gives the thread a value that cannot change and lets it
            // be used as a non-null String inside the lambda.
            val oldLogIdCopy = oldLogId
            thread {
                val maxCount = database.gpsLogDao().getGPSLocationsMaxNoById(oldLogIdCopy)
                // Page count uses integer division. If the interval were 1000 and maxCount 2500,
                // this gives 2501 / 1000 = 2, so the loop reads offsets 0, 1000 and 2000. The last
                // page may come back short or empty.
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
                // The flag is set before the post, so it is already true when the posted block
                // runs on the main thread.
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
            LocationManagerService.loggingState = LoggingState.add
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
                    // gpsLog is shared state on the service, so it is checked again after the long
                    // load before locations are attached.
                    if(LocationManagerService.gpsLog != null) {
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
            val oldLogIdListCopy = oldLogIdList
            thread {
                handler.post{
                    // This runs on the main looper only after onCreate returns, by which time
                    // progressBar has been assigned below; the check still guards against it being
                    // unset.
                    if(::progressBar.isInitialized){
                        progressBar.visibility = View.VISIBLE
                        progressBar.max = 100
                        progressBar.progress = 0
                    }
                }
                val tempLocationList = ArrayList<LocationData>()
                // The cast throws if the stored preference is not an Int.
                val showAllLogSkip = AppPreferences.get("ShowAllLogPartition") as Int
                for(oldLogId in oldLogIdListCopy){
                    val maxCount = database.gpsLogDao().getGPSLocationsMaxNoById(oldLogId)
                    tempLocationList.clear()
                    val locationItemMax = (maxCount + 1) / Constants.loadLocationDataInterval
                    if (locationItemMax >= 0) {
                        for (Num in 0..locationItemMax) {
                            // Values above 1 use the query that takes the skip value. 0 or 1 loads
                            // every point.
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
                    // tempLocationList is cleared and reused for each log, so it is cloned;
                    // without the clone every entry would share one list holding only the last
                    // log's points.
                    oldLogLocationDataList.add(AllViewGPSLog(null, tempLocationList.clone() as ArrayList<LocationData>, 0))
                    handler.post{
                        // Integer division: with 3 logs progRate is 33, and the bar shows 0, 33
                        // and 66, never 100 before it is hidden. indexOf returns the first match,
                        // so a repeated id reports an earlier position.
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

        // This runs right after the loader threads start, so it may not reflect the loaded data.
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
        if (LocationManagerService.loggingState == LoggingState.start) {
            startButton.text = resources.getString(R.string.pause)
        } else if (LocationManagerService.loggingState == LoggingState.pause) {
            startButton.text = resources.getString(R.string.resume)
        }
        endButton = findViewById(R.id.EndButton)
        endButton.setOnClickListener {
            onEndButton()
        }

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

        val mapFrag = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFrag.getMapAsync(this)

        checkPermission()

        gpsErrorMessage = findViewById(R.id.gps_error_message)
        gpsAccuracy = findViewById(R.id.gps_accuracy)

        val mapTypeChange = findViewById<ImageView>(R.id.maptype_change)
        mapTypeChange.setOnClickListener {
            // The map arrives asynchronously through getMapAsync, so taps before it is ready do
            // nothing.
            if(::map.isInitialized) {
                ChangeMapType(map)
                changeMapTextColor()
            }
        }
        addWaypoint = findViewById(R.id.set_waypoint)
        addWaypoint.setOnClickListener{
            // oldLocation stays null until a fix arrives, so taps before then are ignored.
            if(oldLocation != null) {
                val dialog = RegisterWaypointDialog()
                val args = Bundle()
                args.putParcelable(RegisterWaypointDialog.LOCATION, oldLocation)
                args.putString(RegisterWaypointDialog.ID, uuidString)
                dialog.arguments = args
                dialog.show(supportFragmentManager, "register_waypoint")
            }
        }
        // Waypoints cannot be added while stopped or when appending to an existing log.
        if(LocationManagerService.loggingState == LoggingState.stop || LocationManagerService.loggingState == LoggingState.add){
            addWaypoint.visibility = View.INVISIBLE
        }
        else {
            addWaypoint.visibility = View.VISIBLE
        }
        setupShareLocation()
    }

}
