package selrolio.com.routehistory

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import selrolio.com.routehistory.CustomView.ShareLocationSettings
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList

class GPSLoggerActivity : AppCompatActivity(),
    OnMapReadyCallback,
    RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener {

    lateinit var shareRoomSetting: LinearLayout
    lateinit var shareRoomSettingTextView: TextView
    lateinit var yourRoomSetting: LinearLayout
    lateinit var yourRoomSettingTextView: TextView

    lateinit var shareLocationSettings: ShareLocationSettings
    lateinit var shareLocationEnabledSwitch: Switch
    lateinit var roomIdEdit: EditText
    lateinit var passcodeEdit: EditText
    lateinit var setRoomButton: Button
    lateinit var yourRoomIdEdit: EditText
    lateinit var yourPasscodeEdit: EditText
    lateinit var createRoomButton: Button
    lateinit var deleteRoomButton: Button

    var checkedYourRoom = false
    var isBackground = false

    var waypoints = ArrayList<WayPointData>()
    var oldWaypoints = ArrayList<WayPointData>()
    var shareLocationInterval = 0
    var isRealtimeDatabaseRunning = false
    lateinit var getFreeUserShareLocations: Runnable

    var shareLocations = ArrayList<ShareLocationData>()
    var shareLocationReference: DatabaseReference? = null
    var shareLocationListener: ValueEventListener? = null

    // Receives the waypoints picked in the GPX loader and shows them on the map
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        when(result.resultCode) {
            // Only this result code is handled; any other code, including a cancelled load, falls
            // through and leaves the map and stored waypoints untouched.
            LOAD_GPX_LOCATION_RESULT_CODE -> {
                val bundle = result.data?.getBundleExtra("GPX loader result")
                // Without the bundle, return before the map refresh and toast, so nothing suggests
                // a file was loaded.
                bundle ?: return@registerForActivityResult
                // If the bundle has no "waypoints" entry, GPX.gpxWayPoints keeps its previous
                // list, yet the map is still refreshed and the toast still shown.
                bundle.getSerializable("waypoints")?.let {
                    GPX.gpxWayPoints = it as ArrayList<WayPointData>
                }

                // Runs after the assignment so the redraw reflects the newly loaded waypoints.
                mapLayout.updateMap()
                Toast.makeText(applicationContext, getString(R.string.load_file), Toast.LENGTH_SHORT).show()
            }
        }

    }

}
