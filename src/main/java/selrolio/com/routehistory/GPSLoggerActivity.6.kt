package selrolio.com.routehistory

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.WayPoint
import selrolio.com.routehistory.data.initGPSLog
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import java.util.UUID
import kotlin.concurrent.thread

// This excerpt shows part of the GPSLoggerActivity class. It covers starting, pausing,
// resuming and ending a recording, adding to an existing log, back-press handling,
// lifecycle cleanup, and the waypoint dialog callback.
// Members used here that are declared in other parts of the class:
//   companion object val appRequestCode: Int
//   val database: AppDatabase
//   val distanceText: TextView
//   val timeText: TextView
//   val startButton: Button
//   val addWaypoint: ImageView
//   val roomIdEdit: EditText
//   val passcodeEdit: EditText
//   val shareLocationEnabledSwitch: Switch
//   private fun updateMyActivityNotificationText(text: String)
//   private fun shareLocationDisable()
//   fun shareLocationDisableFinally()
class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback,
    RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener {

    private val connection = GPSLoggerActivityConnection(this)
    lateinit var locationManagerService: Intent
    private var serviceBound = false
    private lateinit var service: LocationManagerService
    private val locationUpdateReceiver = GPSLoggerActivityLocationUpdateReceiver(this)
    private var isBackground = false
    private var uuidString: String? = null
    private var oldLocation: Location? = null
    private var waypoints = ArrayList<WayPointData>()
    protected lateinit var map: GoogleMap
    private var polyline: Polyline? = null
    private var addLogLoadingFinished = false

    fun onStartButton() {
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

        // A new recording can begin only from the stop state, and only once a location fix has
        // arrived. If oldLocation is still null, the tap does nothing and shows no message.
        if (LocationManagerService.loggingState == LoggingState.stop) {
            if (oldLocation != null) {
                // Clears the previous run's text, points, markers and line so the new log starts
                // from an empty list and save position 0.
                distanceText.text = ""
                timeText.text = ""
                service.initLocationList()
                service.saveLocationListPosition = 0
                for (waypoint in waypoints) {
                    waypoint.marker?.remove()
                }
                waypoints.clear()
                polyline?.remove()
                polyline = null
                LocationManagerService.loggingState = LoggingState.start

                // The id is a random UUID with the Unix time appended. The same id keys the log,
                // its locations and its waypoints.
                uuidString = UUID.randomUUID().toString() + getUnixTime()
                // If the current fix passes the filter, it becomes the first point, and its time
                // is used as both the start and end time. Otherwise both times stay 0 until points
                // arrive.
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
                // This is set before the background insert starts, so other code sees the new id
                // at once.
                LocationManagerService.nowRecordingUUID = uuidString!!
                // The log row is inserted before its locations. saveLocationListPosition is
                // advanced after each location is inserted, so auto-save resumes after the last
                // saved point. When the list is empty, the range 0..-1 is empty and no location is
                // written.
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
            // Pausing needs confirmation. Resuming from pause takes effect immediately.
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
            // Appending is offered only after the existing log has finished loading into gpsLog.
            // Until then, only a notice is shown.
            if (addLogLoadingFinished && (LocationManagerService.gpsLog != null)) {
                AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(resources.getString(R.string.add_to_log_confirm))
                    .setPositiveButton(
                        resources.getString(R.string.ok),
                        { dialogInterface, i ->
                            service.saveLocationListPosition = LocationManagerService.locationList.size
                            LocationManagerService.loggingState = LoggingState.start
                            // This reuses the loaded log's id, so new points and waypoints are
                            // attached to that log instead of a new one.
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
        // Ending applies only while recording or paused. In the stop and add states, the button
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

    private fun logRecordingFinish() {
        Log.d("debug", "logRecordingFinish")
        service.FinishRecording()
        startButton.text = resources.getString(R.string.start)
        addWaypoint.visibility = View.INVISIBLE
        uuidString = null
    }

    override fun onBackPressed() {
        // Leaving while recording or paused first asks for confirmation. Confirming ends the
        // recording, turns off location sharing, stops the service and then closes the screen.
        // Cancelling keeps the activity open.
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
                        // Called from the dialog callback, so the screen closes only after the
                        // user confirms.
                        super.onBackPressed()
                    }
                )
                .setNegativeButton(
                    resources.getString(R.string.cancel),
                    { dialogInterface, i ->

                    })
                .show()
        } else {
            // With no active recording, the activity closes at once after the same cleanup.
            if (shareLocationEnabledSwitch.isChecked) {
                shareLocationDisable()
                shareLocationDisableFinally()
            }
            if (::locationManagerService.isInitialized) {
                stopService(locationManagerService)
            }
            // Clearing the id marks that no log is being recorded.
            LocationManagerService.nowRecordingUUID = ""
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver)
        // The last fix is stored as strings. If there was no fix, the previously saved values
        // stay.
        if (oldLocation != null) {
            AppPreferences.set("LastLocationLatitude", oldLocation!!.latitude.toString())
            AppPreferences.set("LastLocationLongitude", oldLocation!!.longitude.toString())
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is called only after a successful bind.
        if (serviceBound) {
            unbindService(connection)
        }
        // The room id and passcode are saved as typed, so they can be filled in again later.
        AppPreferences.set("ShareLocationRoomID", roomIdEdit.text.toString())
        AppPreferences.set("ShareLocationRoomPasscode", passcodeEdit.text.toString())
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed, so it gets the same end-recording confirmation
        // and cleanup.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onPause() {
        Log.d("debug", "onPause")
        // Marks that the activity has left the foreground.
        isBackground = true
        super.onPause()
    }

    override fun onStop() {
        Log.d("debug", "onStop")
        super.onStop()
    }

    override fun onRegisterWaypointDialogPositiveClick(dialog: RegisterWaypointDialog) {
        // Before the map is ready, the dialog result is dropped and no waypoint is saved.
        if (!::map.isInitialized) {
            return
        }
        // A waypoint needs a current log to belong to. Without gpsLog, nothing is stored.
        if (LocationManagerService.gpsLog != null) {
            var waypoint: WayPointData? = null
            var marker: Marker? = null
            thread{
                // The database write runs off the main thread. The waypoint gets its own random
                // UUID and is linked to the log by dialog.uuid.
                database.gpsLogDao().insertWayPoint(
                    WayPoint(
                        dialog.uuid,
                        dialog.label,
                        UUID.randomUUID().toString(),
                        dialog.latitude,
                        dialog.longitude
                    )
                )

                // A Location is built from the dialog's coordinates only to feed
                // wayPointsIconFormat.
                val location = Location(LocationManager.GPS_PROVIDER)
                location.latitude = dialog.latitude
                location.longitude = dialog.longitude
                waypoint = LocationManagerService.wayPointsIconFormat(location)
                // Map and list changes have to run on the UI thread
                runOnUiThread {
                    // A map marker is added only when the formatted waypoint carries one.
                    marker = waypoint!!.marker?.let { LocationManagerService.markWaypoint(map, it) }
                    waypoints.apply {
                        add(waypoint!!)
                        // This replaces waypoints with a new list sorted by location time. Code
                        // that holds the old list will not see later changes.
                        waypoints = ArrayList(waypoints.sortedBy { it.location.time })
                    }

                    LocationManagerService.sendAddPolylineBroadcast(this)
                }
            }
        }
    }
}
