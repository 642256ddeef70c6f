package selrolio.com.routehistory

import android.os.Handler
import android.util.Log
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollUserDoc
import selrolio.com.routehistory.data.RealtimeDbRoomInfo
import selrolio.com.routehistory.data.RealtimeDbRoomLocations
import selrolio.com.routehistory.data.RealtimeDbRoomUsers
import selrolio.com.routehistory.data.RealtimeDbStructure
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.convertMinuteToMillisecond
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Start.Companion.auth
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

class GPSLoggerActivity : AppCompatActivity(),
    OnMapReadyCallback,
    RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener
{
    lateinit var passcodeEdit: EditText
    lateinit var roomIdEdit: EditText

    lateinit var shareLocationEnabledSwitch: Switch

    private var shareLocationListener: ValueEventListener? = null
    private var shareLocationReference: DatabaseReference? = null
    private var shareLocationInterval = 0
    var shareLocations = arrayListOf<ShareLocationData>()
    private val handler = Handler()
    // Polling used for signed-in users without the cloud paid membership. Each run reposts itself
    // after shareLocationInterval minutes, so it only stops when removeFreeShareLocations removes
    // it.
    val getFreeUserShareLocations = Runnable {
        // Locations are ordered by time and only the last one is read, so each poll returns the
        // single most recently written entry in the room.
        shareLocationReference?.orderByChild(RealtimeDbRoomLocations.key_time)
            ?.limitToLast(1)
            ?.get()?.addOnSuccessListener {
                Log.d("debug-realtime", "get data success:" + it.value)
                // The own location is sent only when sharing is on, the service is bound and both
                // coordinates are known.
                if (LocationManagerService.isShareLocation && ::service.isInitialized && service.location?.latitude != null && service.location?.longitude != null) {
                    service.sendLocation()
                }
                setShareLocations(it)
            }?.addOnFailureListener {Log.d("debug-realtime", it.toString())}
        handler.postDelayed(getFreeUserShareLocations, convertMinuteToMillisecond(shareLocationInterval))
    }

    private fun shareLocationEnableFinally() {
        // Starts the service's sharing only on the first enable, so calling this again while
        // sharing does not restart it or change the room id it holds.
        if(!LocationManagerService.isShareLocation && ::service.isInitialized) {
            LocationManagerService.isShareLocation = true
            LocationManagerService.shareLocationRoomId = roomIdEdit.text.toString()
            service.startFastShareLocation()
        }

        shareLocationEnabledSwitch.isChecked = true
        AppPreferences["ShareLocationEnabled"] = true
        // The room id and passcode are locked while sharing so the active reference cannot drift
        // from the text shown.
        roomIdEdit.isFocusable = false
        roomIdEdit.isFocusableInTouchMode = false
        passcodeEdit.isFocusable = false
        passcodeEdit.isFocusableInTouchMode = false
    }

    internal fun shareLocationDisableFinally() {
        shareLocationEnabledSwitch.isChecked = false
        AppPreferences["ShareLocationEnabled"] = false
        roomIdEdit.isFocusable = true
        roomIdEdit.isFocusableInTouchMode = true
        passcodeEdit.isFocusable = true
        passcodeEdit.isFocusableInTouchMode = true
    }




    internal fun joinRoom() {
        // Both a signed-in user and a room id are needed to build the room path.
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
        // The passcode is stored under this user's entry in the room.
        val users = RealtimeDbRoomUsers(passcodeEdit.text.toString())
        val userCountReference = reference
            .child(RealtimeDbStructure.root_rooms)
            .child(roomIdEdit.text.toString())
            .child(RealtimeDbStructure.root_rooms_room_info)
            .child(RealtimeDbRoomInfo.key_user_count)
        // The room's user count is handled by joinRoomCallback only after this user's entry is
        // written. On failure the switch and fields go back to the disabled state.
        userReference
            .setValue(users)
            .addOnSuccessListener(joinRoomCallback(userCountReference, this, userReference))
            .addOnFailureListener{
                Log.d("debug-realtime", "room join failure:" + it.toString())
                shareLocationDisableFinally()
                Toast.makeText(applicationContext, resources.getString(R.string.join_room_failure), Toast.LENGTH_LONG).show()
            }
    }


    internal fun startShareLocation() {
        // Three outcomes: paid members get a live listener, other signed-in users get polling, and
        // anyone else is left disabled.
        if (checkCloudPaidMember() && roomIdEdit.text.isNotEmpty()) {
            shareLocationReference = Firebase.database.reference
                .child(RealtimeDbStructure.root_rooms)
                .child(roomIdEdit.text.toString())
                .child(RealtimeDbStructure.root_rooms_locations)

            // The listener is built once and reused on later starts. shareLocationDisable nulls
            // it, so the next start builds a new one.
            if (shareLocationListener == null) {
                shareLocationListener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        Log.d("debug-realtime", "get data listener:" + snapshot)
                        // Membership is checked again on every update, so sharing stops as soon as
                        // it lapses, even while the listener is attached.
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
            shareLocationReference = Firebase.database.reference
                .child(RealtimeDbStructure.root_rooms)
                .child(roomIdEdit.text.toString())
                .child(RealtimeDbStructure.root_rooms_locations)
            handler.post(getFreeUserShareLocations)
            shareLocationEnableFinally()
        } else {
            shareLocationDisableFinally()
            Toast.makeText(applicationContext, resources.getString(R.string.disabled_share_location_oncancelled), Toast.LENGTH_LONG).show()
        }
    }
    internal fun startDelayGetFreeShareLocations() {
        handler.postDelayed(getFreeUserShareLocations, convertMinuteToMillisecond(shareLocationInterval))
    }
    private fun removeFreeShareLocations() {
        handler.removeCallbacks(getFreeUserShareLocations)
    }
    // The listener is detached before the reference is nulled, because it cannot be removed once
    // the reference is gone.
    private fun shareLocationDisable() {
        if (shareLocationReference != null) {
            if(shareLocationListener != null) {
                shareLocationReference!!.removeEventListener(shareLocationListener!!)
            }
            shareLocationReference = null
            shareLocationListener = null
        }
        removeFreeShareLocations()

        // Markers are removed from the map before the list is cleared. Otherwise they would stay
        // on the map with no handle left to remove them.
        for (data in shareLocations) {
            if (data.maker != null) {
                data.maker!!.remove()
            }
        }
        shareLocations.clear()

        if (::service.isInitialized) {
            service.removeShareLocation()
        }
    }


    private fun setShareLocations(snapshot: DataSnapshot) {
        // An empty or missing snapshot returns early, so the markers already shown stay unchanged.
        if (!snapshot.exists() || auth.currentUser == null) {
            return
        }

        val dataList = arrayListOf<ShareLocationData>()
        for (data in snapshot.children) {
            Log.d("debug-realtime", data.toString())
            val userId = data.key.toString()
            // The user's own entry is skipped, so no marker is drawn for it.
            if(userId != auth.currentUser!!.uid) {
                // Each child must hold lat, lon and time values that parse as numbers. Otherwise
                // the parse throws.
                val location = RealtimeDbRoomLocations(
                        data.child(RealtimeDbRoomLocations.key_lat).value.toString().toDouble()
                        , data.child(RealtimeDbRoomLocations.key_lon).value.toString().toDouble()
                        , data.child(RealtimeDbRoomLocations.key_time).value.toString().toLong()
                )
                val shareData = ShareLocationData(
                        userId = userId
                        , maker = null
                        , userName = null
                        , location = location
                )
                dataList.add(shareData)
            }
        }

        // Merge by userId. Existing entries keep their marker and userName and only take the new
        // location. For example, with [A, B] shown and a snapshot of [B, C], B is moved, C is
        // added and A is removed below.
        for (data in dataList) {
            val listData = shareLocations.filter { it.userId == data.userId }
            if(listData.isEmpty()) {
                shareLocations.add(data)
            } else {
                listData.first().location = data.location
            }
        }

        val removeShareLocations = shareLocations.filter{ shareLocation ->
            dataList.filter { it.userId == shareLocation.userId }.isEmpty()
        }
        for (data in removeShareLocations) {
            shareLocations.remove(data)
            if(data.maker != null) {
                data.maker!!.remove()
            }
        }

        updateShareLocations()

        Log.d("debug-realtime", "shareLocations:" + shareLocations)
    }

    private fun updateShareLocations() {
        // Does nothing until the map is ready and the switch is on. Markers are then created
        // lazily on a later call.
        if (shareLocations.isEmpty() || !::map.isInitialized || !shareLocationEnabledSwitch.isChecked) { return }
        for (data in shareLocations) {
            if (data.maker != null) {
                Log.d("debug", "update share location:" + data)
                data.maker!!.position = LatLng(data.location.lat, data.location.lon)
                // userName may still be null here if the name lookup has not finished.
                data.maker!!.title = data.userName
                data.maker!!.snippet = getDateTime(data.location.time)
            } else {
                val activity = this
                val redColor = AppPreferences["RouteRedColor"] as Int
                val greenColor = AppPreferences["RouteGreenColor"] as Int
                val blueColor = AppPreferences["RouteBlueColor"] as Int
                data.maker = map.addMarker(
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
                        Log.d("debug-firestore", "get user info success:" + it.id)
                        // The entry is looked up again by document id because it may have been
                        // removed while the request was running. The new name shows on the marker
                        // only at the next update.
                        val listData = activity.shareLocations.filter { location -> location.userId == it.id }
                        if(listData.isNotEmpty() && it.data != null) {
                            Log.d("debug-firestore", "set user name" + FireStoreUsersCollUserDoc.from(it.data!!).display_name)
                            listData.first().userName = FireStoreUsersCollUserDoc.from(it.data!!).display_name
                        }
                    }
                    .addOnFailureListener{
                        Log.d("debug-firestore", "get user info failure:" + it.toString())
                        // An empty name marks a failed lookup. It is set on the captured entry,
                        // even if that entry has since been removed.
                        data.userName = ""
                    }
            }
        }
    }



    protected lateinit var map: GoogleMap
    private var mapCentering: Boolean? = null
    private var mapCenteringLocality: String? = null

    private lateinit var service: LocationManagerService

    private var registerWaypointLatLng: LatLng? = null

    companion object {
        val appRequestCode = 0
    }
}
