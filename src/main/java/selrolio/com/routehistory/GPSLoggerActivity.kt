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

class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback, RegisterWaypointDialog.NoticeDialogListener, EditWaypointDialog.NoticeDialogListener {
    companion object{ val appRequestCode: Int = 1025 }

    var polyline: Polyline? = null
    var oldPolyline: Polyline? = null
    var oldPolylines = arrayListOf<Polyline>()
    var userPositionMarker: Marker? = null
    var userPositionBitmapDescriptor: BitmapDescriptor? = null

    var didInitialZoom: Boolean = false
    var isBlockingAutoCenter: Boolean = false

    var oldLogLoadingFinished: Boolean = false
    var addLogLoadingFinished: Boolean = false
    var oldLogLocationData = arrayListOf<LocationData>()
    var oldLogLocationDataList = arrayListOf<AllViewGPSLog>()

    lateinit var locationManagerService: Intent
    lateinit var notificationManager: NotificationManager
    var notificationBuilder: NotificationCompat.Builder? = null
    private var isBackground: Boolean = false

    private var service: LocationManagerService? = null
    private var serviceBound: Boolean = false

    private val handler = Handler()

    lateinit var getFreeUserShareLocations: Runnable

    protected lateinit var map: GoogleMap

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
    private var isRealtimeDatabaseRunning: Boolean = false
    private var checkedYourRoom: Boolean = false
    /**
     * Clearing this flag lets location updates recenter the map again once the runnable is run
     * through handler.
     */
    private val blockingZoomTimer = Runnable {
        isBlockingAutoCenter = false
    }

    /**
     * Preferences are read once when the activity is created, so later changes are not picked up
     * here. The casts throw if the stored type differs.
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

    var waypoints = arrayListOf<WayPointData>()
    private var oldWaypoints = arrayListOf<WayPointData>()
    private var shareLocationInterval = AppPreferences[AppPreferences.AppPreferenceKeys.ShareLocationInterval.name] as Int

    var shareLocations = arrayListOf<ShareLocationData>()

    var uuidString: String? = null
    private var shareLocationListener: ValueEventListener? = null
    private var shareLocationReference: DatabaseReference? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The binder is cast to the service's own binder type, so this connection works only
            // with LocationManagerService.
            service = (binder as LocationManagerService.LocationManagerBinder).service
            serviceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only the flag is cleared; service keeps pointing at the old instance.
            serviceBound = false
        }
    }

    override fun onNoticeAddWaypointDialogPositiveClick(added: Boolean) {
        if (added) {
            // The service's returned list replaces the local waypoints before the markers are
            // redrawn. This needs a connected service.
            waypoints = service!!.addWaypoint()
            recreateWaypoint()
            localBroadcastSend(LocationManagerServiceBroadcastActionName.DO_SHOW_SNACK_BAR_FOR_WAYPOINT.toString())
            localBroadcastSend(LocationManagerServiceBroadcastActionName.DO_MODIFY_WAYPOINTS.toString())
        } else {
            showSnackBar(findViewById(R.id.coordinatorLayout), resources.getString(R.string.not_waypoint_added))
        }
    }

    override fun onNoticeEditWaypointDialogPositiveClick(added: Boolean) {

    }

    override fun onDestroy() {

        if (isRealtimeDatabaseRunning) {
            // Both values are force-unwrapped, so they must have been assigned whenever
            // isRealtimeDatabaseRunning is true.
            shareLocationReference!!.removeEventListener(shareLocationListener!!)
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver)

        // This runs before unbindService below, while the connection is still held. It needs
        // service to have been set by onServiceConnected.
        service!!.resetNoBrokenLine()
        // Notifications are cleared only if the activity had gone to the background.
        if (isBackground) {

            notificationManager.cancelAll()
        }

        if (serviceBound) {
            unbindService(connection)
            serviceBound = false
        }

        super.onDestroy()
    }

    /**
     * The launcher is registered as a property initializer, so registration happens before the
     * activity starts, as the Activity Result API requires.
     */
    private val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }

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

                // A KmMi value of 0 shows accuracy in metres as reported. Any other value converts
                // it to feet.
                if (AppPreferences[AppPreferences.AppPreferenceKeys.KmMi.name] as Int == 0) {
                    gpsAccuracy.text = resources.getString(R.string.location_accuracy) + pos.accuracy
                } else {
                    gpsAccuracy.text = resources.getString(R.string.location_accuracy) + getMeterToFeet(pos.accuracy)
                }
                // The warning needs both conditions: accuracy worse than the limit, and a limit of
                // 1000 m or less. With a limit of 20 and an accuracy of 35 the message shows. With
                // a limit of 1500 it never shows, so a limit above 1000 turns the check off.
                if (pos.accuracy > maxHorizontalAccuracy && maxHorizontalAccuracy <= 1000f) {
                    gpsErrorMessage.visibility = View.VISIBLE
                    if (AppPreferences[AppPreferences.AppPreferenceKeys.KmMi.name] as Int == 0) {
                        gpsErrorMessage.text = resources.getString(R.string.gps_error_message) + " " + resources.getString(R.string.reference_accuracy) + pos.accuracy
                    } else {
                        gpsErrorMessage.text = resources.getString(R.string.gps_error_message) + " " + resources.getString(R.string.reference_accuracy) + getMeterToFeet(pos.accuracy)
                    }
                } else {
                    // The visibility is written only when it actually changes, avoiding a
                    // redundant update on every fix.
                    if (gpsErrorMessage.visibility != View.GONE) {
                        gpsErrorMessage.visibility = View.GONE
                    }
                    // Only DO_REC_LOCATION broadcasts with acceptable accuracy update distance,
                    // time and the polyline. Other actions, and inaccurate fixes, only move the
                    // camera and the user marker.
                    if (intent.action.toString() == LocationManagerServiceBroadcastActionName.DO_REC_LOCATION.toString()) {
                        if (service != null) {
                            if (LocationManagerService.gpsLog != null) {
                                distanceText.text = getDistanceString(LocationManagerService.gpsLog!!.distance)
                                timeText.text = getHHmmssString(LocationManagerService.gpsLog!!.time)
                            }
                        }
                        addPolyline()
                    }
                }
            }
            // This runs even when pos is null, so a broadcast without a location resets
            // oldLocation to null.
            oldLocation = pos
        }
    }

    fun localBroadcastSend(action: String) {
        // While the service is unbound, the broadcast is dropped without any notice.
        if (serviceBound) {
            LocalBroadcastManager.getInstance(this@GPSLoggerActivity).sendBroadcast(Intent(action))
        }
    }
}
