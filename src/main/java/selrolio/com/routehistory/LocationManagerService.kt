/*
 * A foreground Android service that takes fused location updates, keeps the fixes that pass its
 * distance, age and accuracy filters, and broadcasts each fix locally as recorded or merely
 * observed. While a log is being recorded, accepted fixes are appended to the shared locationList
 * and added to the log's start, end, distance and time, and a one-minute handler timer copies the
 * log into the Room database on a background thread. Optionally, a second handler chain sends the
 * last accepted fix to a Firebase Realtime Database room. Most recording state lives in the
 * companion object, so other classes read and set it directly. onCreate must run before
 * onStartCommand, which builds the callback and the runnables that StartAutoSave,
 * startDelayShareLocation and changeInterval rely on; onDestroy saves, clears state and leaves the
 * room.
 */
package selrolio.com.routehistory

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.RealtimeDbRoomInfo
import selrolio.com.routehistory.data.RealtimeDbRoomLocations
import selrolio.com.routehistory.data.RealtimeDbRoomRegister
import selrolio.com.routehistory.data.RealtimeDbStructure
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.data.initGPSLog
import selrolio.com.routehistory.data.initLocationData
import selrolio.com.routehistory.functions.checkNowRecording
import selrolio.com.routehistory.functions.convertMinuteToMillisecond
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getUnixTimeDiff
import selrolio.com.routehistory.functions.getUnixTimeMillis
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Start

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

import kotlin.concurrent.thread

/**
 * Bound clients get the instance itself through LocationManagerBinder and call its public methods
 * directly, while started use runs the recording setup once.
 */
class LocationManagerService : Service() {

    /**
     * These fields outlive any one service instance, which is why finishRecording resets them by
     * hand.
     */
    companion object{
        /**
         * Guards onStartCommand so the callback, foreground notification and runnables are set up
         * once until finishRecording sets it back to false.
         */
        var ServiceState: Boolean = false

        var gpsLog: GPSLogOnGPSLocation? = null
        var oldLogId: String? = null
        var oldLogIdList: ArrayList<String>? = null
        /**
         * Milliseconds, so the log is saved once a minute while recording.
         */
        val autoSaveTime:Long = 60000
        /**
         * Accepted fixes of the current log, numbered consecutively in no from 0.
         */
        var locationList: ArrayList<GPSLocation> = ArrayList()
        /**
         * Only LoggingState.start makes addAndSendLocation record a fix; any other state just
         * broadcasts it.
         */
        var loggingState:LoggingState = LoggingState.stop
        /**
         * autoSave reschedules itself only while this is non-empty.
         */
        var nowRecordingUUID = ""

        /**
         * Evaluated once when the companion is first initialized; ServiceState is false at that
         * moment, so this starts as false and the preference is not read here.
         */
        var isShareLocation = if (ServiceState) AppPreferences.get("ShareLocationEnabled") as Boolean else false
        /**
         * The preference is in minutes; setShareLocationInterval takes milliseconds directly.
         */
        private var shareLocationInterval = convertMinuteToMillisecond(AppPreferences.get(AppPreferences.AppPreferenceKeys.ShareLocationInterval.name) as Int)
        /**
         * Cleared to empty by removeShareLocation, which then skips the database cleanup on a
         * later call.
         */
        var shareLocationRoomId = AppPreferences.get("ShareLocationRoomID") as String

        /**
         * Affects only the next startDelayShareLocation; a share already posted keeps its old
         * delay.
         */
        fun setShareLocationInterval(interval: Long) {
            shareLocationInterval = interval
        }
    }

    /**
     * Fixes with accuracy above this many meters are rejected unless it is at or above
     * infiniteHorizontalAccuracy; it also drives the fast polling switch.
     */
    var maxHorizontalAccuracy = AppPreferences.get("MaxHorizontalAccuracy") as Float
        private set
    private var minHorizontalAccuracy = AppPreferences.get("MinHorizontalAccuracy") as Float
    /**
     * Minimum meters between the last sent fix and a new one before the new fix is processed at
     * all.
     */
    private var distanceFilter = AppPreferences.get("DistanceFilter") as Float

    /**
     * Setting in seconds, so 10 becomes 10000 ms.
     */
    private var recordingInterval = ((AppPreferences.get("RecordingInterval") as Int) * 1000).toLong()
    /**
     * Speed from the previous fix for getAccelerationFromLocationListLast, reset to 0 by
     * finishRecording.
     */
    private var oldPerSec = 0f
    /**
     * Used only while it is shorter than recordingInterval.
     */
    private var adjustmentRecordingInterval = 3000L

    /**
     * Replaced in onCreate by the accuracy seek bar maximum; a limit at or above it means no
     * accuracy limit.
     */
    var infiniteHorizontalAccuracy = 1001f
        private set

    /**
     * Moves only when a fix passes the distance filter, so small movements never shift it.
     */
    private var lastSendLocation: Location? = null

    /**
     * The last accepted fix, the one location sharing sends.
     */
    val location: Location?
        get() = lastSendLocation

    /**
     * Scratch array for lastLocationtoNowLocationDistance; distanceBetween writes the distance to
     * index 0 and bearings to 1 and 2.
     */
    private val distance = FloatArray(3)

    private lateinit var autoSave: Runnable
    private lateinit var shareLocation: Runnable
    /**
     * Bound to the looper of the thread that builds the service, the main thread, where location
     * callbacks also run.
     */
    private val handler = Handler()

    private val binder = LocationManagerBinder()

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private var locationSecondCallback: LocationCallback? = null
    private lateinit var locationRequest: LocationRequest

    inner class LocationManagerBinder : Binder() {
        val service: LocationManagerService
            get() = this@LocationManagerService
    }

    private lateinit var database: AppDatabase
    /**
     * gpsLog must be set, or the !! throws.
     */
    fun save() {
        updateLog(gpsLog!!)
    }

    fun initLocationList(){
        locationList.clear()
    }

    /**
     * Numbers the fix one past the last no, or 0 for an empty list, without the filters or log
     * totals of addAndSendLocation.
     */
    fun addLocationToLocationList(location: Location,id:String){
        if(locationList.isEmpty())
            locationList.add(
                GPSLocation(
                    id,
                    0,
                    initLocationData(location)
                )
            )
        else
            locationList.add(
                GPSLocation(
                    id,
                    (locationList.last().no + 1),
                    initLocationData(location)
                )
            )
    }

    override fun onCreate() {
        super.onCreate()
        // Set first because updateLog reads it from any later save.
        database = AppDatabase.getInstance(applicationContext)!!

        infiniteHorizontalAccuracy = resources.getInteger(R.integer.recording_accuracy_seekBar_max).toFloat()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The last known fix goes through addAndSendLocation but does not set lastSendLocation, so
        // the first callback fix still passes the distance filter.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                Log.d("debug", "LastLocationSuccess long:" + location.longitude + " lat:" + location.latitude)
                addAndSendLocation(location)
            }
        }
    }

    // Number of locations of the current log already written to the database
    var saveLocationListPosition = 0

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        // Repeated start commands while running do nothing but return.
        if (!ServiceState) {
            ServiceState = true
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    val lastLocation = locationResult.lastLocation
                    // For example, with distanceFilter 5 a fix 3 m from the last sent one is not
                    // processed, yet still counts for the accuracy switch below.
                    if (lastLocationtoNowLocationDistance(
                            lastLocation,
                            lastSendLocation
                        ) >= distanceFilter
                    ) {
                        lastSendLocation = lastLocation
                        addAndSendLocation(lastLocation)
                    }


                    // Poll faster while the accuracy is worse than the limit, back to the setting once it recovers
                    if (adjustmentRecordingInterval < recordingInterval) {
                        // For example, with a 10000 ms interval and a limit of 20 m, a 35 m fix
                        // switches to 3000 ms and a later 15 m fix switches back; checking the
                        // current interval re-requests only on a change.
                        if (maxHorizontalAccuracy < lastLocation.accuracy && locationRequest.interval == recordingInterval) {
                            locationRequest.interval = adjustmentRecordingInterval
                            fusedLocationClient.apply {
                                // Updates are removed and requested again so the changed interval
                                // takes effect.
                                removeLocationUpdates(locationCallback)
                            }
                            fusedLocationClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback,
                                Looper.getMainLooper()
                            )
                            Log.d("debug", "change interval 3 second")
                        } else if (maxHorizontalAccuracy >= lastLocation.accuracy && locationRequest.interval != recordingInterval) {
                            locationRequest.interval = recordingInterval
                            fusedLocationClient.apply {
                                removeLocationUpdates(locationCallback)
                            }
                            fusedLocationClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback,
                                Looper.getMainLooper()
                            )
                            Log.d("debug", "change interval settings")
                        }
                    }

                }
            }

            locationRequest = LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            locationRequest.interval = recordingInterval

            // Callbacks run on the main looper, the same thread as the handler, so the lists and
            // fields are not touched concurrently.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )

            val notificationIntent =
                Intent(this, GPSLoggerActivity::class.java)
            // FLAG_MUTABLE satisfies Android 12's rule that a PendingIntent state its mutability.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_MUTABLE
            )

            val notification =
                NotificationCompat.Builder(
                    this,
                    "channelRouteHistory"
                )
                    .setContentTitle(applicationContext.getString(R.string.notification_message))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_stat)
                    .build()

            // Running in the foreground keeps updates coming while the app is in the background.
            startForeground(1, notification)

            // Removing its own callbacks before reposting leaves at most one pending save, even
            // after StartAutoSave was called twice.
            autoSave = Runnable {
                Log.d("debug", "${getDateTime(System.currentTimeMillis())}:run autoSave")
                if(gpsLog != null)
                    updateLog(gpsLog!!)
                handler.removeCallbacks(autoSave)
                if (nowRecordingUUID != "")
                    handler.postDelayed(autoSave, autoSaveTime)
            }

            // The share chain reschedules itself while a user is signed in, and sends once a fix
            // has been accepted.
            shareLocation = Runnable {
                // The chain ends once no user is signed in and is not resumed automatically.
                if (Start.auth.currentUser != null) {
                    if (lastSendLocation != null) sendLocation()
                    startDelayShareLocation()
                }
            }
            if(isShareLocation){startDelayShareLocation()}
        }

        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Updates stop first so no fix arrives between the final save and the reset of recording
     * state.
     */
    override fun onDestroy() {
        Log.d("debug", "LocationManagerServiceOnDestroy")
        // The callback exists only after onStartCommand; a service that was only bound has none.
        if (this::locationCallback.isInitialized) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
        finishRecording()

        removeShareLocation()

        super.onDestroy()
    }

    /**
     * Requires onStartCommand to have run, since the request, callback and client are lateinit.
     */
    fun changeInterval(value: Long) {
        locationRequest.interval = value
        // As in the location callback, the new interval takes effect once updates are requested
        // again with the changed request.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    private fun lastLocationtoNowLocationDistance(
        now: Location,
        old: Location?
    ): Float {
        // With no previous fix the distance is large, so the first fix always passes the filter.
        if (old == null) return 99999f
        android.location.Location.distanceBetween(
            old.latitude,
            old.longitude,
            now.latitude,
            now.longitude,
            distance
        )
        return distance[0]
    }

    /**
     * In the start state with a log, a fix that passes addLocationFilter is recorded and sent as
     * DO_REC_LOCATION, and a rejected one as DO_GET_LOCATION; a null fix in that state sends
     * nothing.
     */
    protected fun addAndSendLocation(location: Location?) {
        val broadcastIntent = Intent()

        when (loggingState) {
            LoggingState.start -> {
                if (location != null) {
                    if (gpsLog != null) {
                        if (addLocationFilter(location)) {
                            gpsLog!!.apply {
                                // A start date of 0 means the log has no fix yet.
                                if (logStartDate == 0L) {
                                    logStartDate = location.time
                                }

                                logEndDate = location.time

                                // Measured before the new fix is appended, so last() is still the
                                // previous point; for example, 120 m between them adds 120 to
                                // distance.
                                if (locationList.size >= 1) {
                                    val distanceMeasurement =
                                        FloatArray(3)
                                    Location.distanceBetween(
                                        locationList.last().location.latitude,
                                        locationList.last().location.longitude,
                                        location.latitude,
                                        location.longitude,
                                        distanceMeasurement
                                    )
                                    this.distance += distanceMeasurement[0]
                                }

                                // Elapsed milliseconds from the first to the latest accepted fix.
                                time = logEndDate - logStartDate
                            }

                            if (locationList.isEmpty()) {
                                locationList.add(
                                    GPSLocation(
                                        gpsLog!!.id,
                                        0,
                                        initLocationData(location)
                                    )
                                )
                            } else {
                                locationList.add(
                                    GPSLocation(
                                        gpsLog!!.id,
                                        (locationList.last().no + 1),
                                        initLocationData(location)
                                    )
                                )
                            }

                            broadcastIntent.putExtra("selrolio.com.routehistory.location", location)
                            broadcastIntent.action = LocationManagerServiceBroadcastActionName.DO_REC_LOCATION.toString()
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
                        } else {
                            broadcastIntent.putExtra("selrolio.com.routehistory.location", location)
                            broadcastIntent.action =
                                LocationManagerServiceBroadcastActionName.DO_GET_LOCATION.toString()
                            LocalBroadcastManager.getInstance(this)
                                .sendBroadcast(broadcastIntent)
                        }
                    }
                }
            }
            else -> {
                // In any non-start state the fix, possibly null, is only broadcast.
                broadcastIntent.putExtra("selrolio.com.routehistory.location", location)
                broadcastIntent.action = LocationManagerServiceBroadcastActionName.DO_GET_LOCATION.toString()
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
            }
        }
    }

    // Rejects fixes older than 10 seconds and, unless the limit is set to infinite, fixes less accurate than the limit
    fun addLocationFilter(location: Location): Boolean {
        Log.d("debug",location.time.toString())
        Log.d("debug",getUnixTimeMillis().toString())
        Log.d("debug",getUnixTimeDiff(location.time,getUnixTimeMillis()).toString())
        if(getUnixTimeDiff(location.time,getUnixTimeMillis()) > 10000L) return false
        // For example, with a 20 m limit a 25 m fix is rejected, while with the limit at 1001 a
        // 500 m fix is accepted.
        if (location.accuracy <= maxHorizontalAccuracy || maxHorizontalAccuracy >= infiniteHorizontalAccuracy) {
            return true
        }else{return false}
    }

    private fun updateLog(log: GPSLogOnGPSLocation) {

        // The background thread works on copies, so fixes appended meanwhile on the main thread
        // are not read mid-write.
        val copyGPSLog = log.copy(locations = ArrayList(log.locations))
        val oldPosition = saveLocationListPosition
        // The next save starts after this snapshot, so locations already inserted are not
        // inserted again, even by a save that starts before this thread runs.
        saveLocationListPosition = copyGPSLog.locations.size

        // Room calls run on a new thread, off the main thread.
        thread {
            database.gpsLogDao().update(initGPSLog(copyGPSLog))
            // For example, with oldPosition 5 and 8 locations only indices 5, 6 and 7 are
            // inserted; equal values give an empty range.
            for(i in oldPosition .. copyGPSLog.locations.size - 1){
                this.database.gpsLogDao().insertGPSLocation(copyGPSLog.locations[i])
            }
            // The count and the highest no let a loader page through every saved location.
            if (copyGPSLog.locations.isNotEmpty()) {
                val locationsSize = GPSLocationsSize(copyGPSLog.id, copyGPSLog.locations.size, copyGPSLog.locations.last().no)
                // The size row is inserted once per log id and updated on every later save.
                if (database.gpsLogDao().getGPSLocationsSizeById(copyGPSLog.id) == 0) database.gpsLogDao().insertGPSLocationsSize(locationsSize)
                else database.gpsLogDao().updateGPSLocationsSize(locationsSize)
            }
        }
    }


    private fun finishRecording() {
        // Saved before the fields below are cleared, because save reads gpsLog.
        if (checkNowRecording()) {
            save()
        }
        // Lets the next onStartCommand set everything up again.
        ServiceState = false
        loggingState = LoggingState.stop
        gpsLog = null
        oldPerSec = 0f
        initLocationList()
        nowRecordingUUID = ""
        removeAutoSave()
    }

    private fun getAccelerationFromLocationListLast(location:Location):Pair<Float,Float>{
        if (locationList.size > 0) {
            val distance = FloatArray(3)
            Location.distanceBetween(
                locationList.last().location.latitude,
                locationList.last().location.longitude,
                location.latitude,
                location.longitude,
                distance
            )
            // Whole seconds by integer division, 0 treated as 1; for example, 100 m over 4500 ms
            // gives 4 s and 25 m/s, and with oldPerSec 20 the first value is |25-20|/4 = 1.25.
            val perSec = (location.time - locationList.last().location.time) / 1000
            val nowPerSec = distance[0] / if (perSec == 0L) 1 else perSec

            val calAv = Math.abs((nowPerSec - oldPerSec) / if (perSec == 0L) 1 else perSec)

            return Pair(calAv,nowPerSec)
        }else{
            // With no earlier fix both values are 0; oldPerSec is not updated here.
            return Pair(0f,0f)
        }
    }

    fun StartAutoSave(){
        // Requires onStartCommand to have built autoSave.
        handler.postDelayed(autoSave, autoSaveTime)
    }

    fun removeAutoSave(){
        // A service that was only bound has no autoSave to remove.
        if (this::autoSave.isInitialized) handler.removeCallbacks(autoSave)
    }

    fun startDelayShareLocation(){
        // Requires onStartCommand to have built shareLocation; each run posts the next one while a
        // user is signed in.
        handler.postDelayed(shareLocation, shareLocationInterval)
    }

    /**
     * Sends the last accepted fix to the room once, without scheduling the next send.
     */
    fun sendLocation() {
        // Writes to rooms, the room id, locations, then the user uid; a signed-in user and a sent
        // fix are required, which the shareLocation runnable checks.
        val ref = Firebase.database.reference.child(RealtimeDbStructure.root_rooms).child(shareLocationRoomId).child(
            RealtimeDbStructure.root_rooms_locations)
        val userLocationRef = ref.child(Start.auth.currentUser!!.uid)
        val locationData = RealtimeDbRoomLocations(lastSendLocation!!.latitude,lastSendLocation!!.longitude,lastSendLocation!!.time)
        // setValue replaces the user's previous location entry.
        userLocationRef.setValue(locationData)
            .addOnSuccessListener {
            Log.d("debug-realtime", "set share location success")
        }.addOnFailureListener {
                Log.d("debug-realtime", "set share location failure:$it")
            Log.d("debug-realtime", userLocationRef.path.toString())
            Log.d("debug-realtime", locationData.toString())
        }
    }

    fun startFastShareLocation(){
        // Sends at once, after which the runnable schedules the regular chain.
        handler.post(shareLocation)
    }

    fun removeShareLocation(){
        // Pending shares are cancelled before the room is left.
        if (this::shareLocation.isInitialized) handler.removeCallbacks(shareLocation)
        Log.d("debug",shareLocationRoomId)
        if (Start.auth.currentUser != null && shareLocationRoomId.isNotEmpty()) {
            Log.d("debug", "removeShareLocation")
            try{
                val db = Firebase.database
                val ref = db.reference.child(RealtimeDbStructure.root_rooms).child(shareLocationRoomId)
                val deleteRoomUsersInstanceRef = db.reference.child(RealtimeDbStructure.root_rooms).child(shareLocationRoomId).child(RealtimeDbStructure.root_rooms_users).child(Start.auth.currentUser!!.uid )
                val deleteRoomUserCountRef = db.reference.child(RealtimeDbStructure.root_rooms).child(shareLocationRoomId).child(RealtimeDbStructure.root_rooms_room_info).child(RealtimeDbRoomInfo.key_user_count)
                val deleteRoomLocationsRef = db.reference.child(RealtimeDbStructure.root_rooms).child(shareLocationRoomId).child(RealtimeDbStructure.root_rooms_locations).child(Start.auth.currentUser!!.uid )
                // The room is read to find its owner, since the owner leaves without changing the
                // user count.
                ref.get().addOnSuccessListener { dataSnapshot ->
                    // The room owner leaves without decrementing the user count
                    var deleteRoom = false
                    if(dataSnapshot.exists()) {
                        val roomOwnerID = dataSnapshot.child(RealtimeDbRoomRegister.key_owner).value.toString()
                        if(roomOwnerID == Start.auth.currentUser!!.uid) deleteRoom = true
                    }
                    if(deleteRoom) {
                        val updateData = hashMapOf<String, Any?>(
                            deleteRoomLocationsRef.path.toString() to null,
                            deleteRoomUsersInstanceRef.path.toString() to null
                        )
                        // One multi-path update removes the owner's location and user entries
                        // together.
                        db.reference.updateChildren(updateData)
                            .addOnSuccessListener { Log.d("debug-realtime", "delete user for room success") }
                            .addOnFailureListener { Log.d("debug-realtime", "delete user for room failure:$it") }
                    }else{
                        // Other users also decrement the count atomically on the server with
                        // ServerValue.increment(-1).
                        val updateData = hashMapOf<String, Any?>(
                            deleteRoomUserCountRef.path.toString() to ServerValue.increment(-1),
                            deleteRoomLocationsRef.path.toString() to null,
                            deleteRoomUsersInstanceRef.path.toString() to null
                        )
                        db.reference.updateChildren(updateData)
                            .addOnSuccessListener { Log.d("debug-realtime", "delete user for room success") }
                            .addOnFailureListener { Log.d("debug-realtime", "delete user for room failure:$it") }
                    }
                }.addOnFailureListener{
                    // If the room cannot be read, the user is treated as a non-owner and the count
                    // is decremented.
                    val updateData = hashMapOf<String, Any?>(
                        deleteRoomUserCountRef.path.toString() to ServerValue.increment(-1),
                        deleteRoomLocationsRef.path.toString() to null,
                        deleteRoomUsersInstanceRef.path.toString() to null
                    )
                    db.reference.updateChildren(updateData)
                        .addOnSuccessListener { Log.d("debug-realtime", "delete user for room success") }
                        .addOnFailureListener { Log.d("debug-realtime", "delete user for room failure:$it") }
                }
            }catch(e:Exception){
                Log.d("debug","error:${e.message}")
            }
        }
        // Local sharing state is reset even when no user is signed in.
        isShareLocation = false
        shareLocationRoomId = ""
    }

    /**
     * Public entry to the same cleanup onDestroy runs.
     */
    fun FinishRecording(){
        finishRecording()
    }

}
