package selrolio.com.routehistory

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.data.RealtimeDbRoomInfo
import selrolio.com.routehistory.data.RealtimeDbRoomInfoSecret
import selrolio.com.routehistory.data.RealtimeDbRoomRegister
import selrolio.com.routehistory.data.RealtimeDbStructure
import selrolio.com.routehistory.data.RealtimeDbUser
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.global.ShareLocationInterval
import selrolio.com.routehistory.global.Start
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

// This file is an excerpt of the class GPSLoggerActivity. It covers creating, joining
// and deleting a realtime room, the share-location flow, and the helpers that switch
// between the "your room" and "share room" settings panels.
// Members used here but declared in other parts of the class:
//   val yourRoomSetting: LinearLayout
//   val shareRoomSetting: LinearLayout
//   val yourRoomSettingTextView: TextView
//   val shareRoomSettingTextView: TextView
//   val roomIdEdit: EditText
//   val passcodeEdit: EditText
//   val shareLocationEnabledSwitch: Switch
//   fun setRealtimeDatabaseRunning(isRealtimeDatabaseRunning: Boolean)
//   fun setCheckedYourRoom(checkedYourRoom: Boolean)
//   fun joinRoom()
//   fun startShareLocation()
//   fun shareLocationDisableFinally()
class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback,
    RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener {

    /**
     * Busy flag for create and delete: set before the database request and cleared on success or
     * failure. While it is set, both actions are refused.
     */
    private var isRealtimeDatabaseRunning = false
    private var checkedYourRoom = false

    protected lateinit var map: GoogleMap

    private var service: LocationManagerService? = null

    lateinit var yourPasscodeEdit: EditText
    lateinit var yourRoomIdEdit: EditText

    private fun convertFreeUserShareLocationIntervalToRadioButton(interval: Int): Int {
        return when(interval){
            ShareLocationInterval.Interval10min.interval -> {R.id.free_user_interval_10min_radio_button}
            ShareLocationInterval.Interval15min.interval -> {R.id.free_user_interval_15min_radio_button}
            else -> {R.id.free_user_interval_15min_radio_button}
        }
    }

    private fun showShareLocationSettings(){
        shareRoomSetting.visibility = View.VISIBLE
        yourRoomSetting.visibility = View.GONE
        shareRoomSettingTextView.background = resources.getDrawable(R.drawable.frame_style_glay)
        yourRoomSettingTextView.background = null
    }

    private fun showYourRoomSettings(){
        // The lookup runs once, only while no room id is shown and no earlier check has finished.
        // After that, switching panels reuses what is already on screen.
        if (yourRoomIdEdit.text.length <= 0 && !checkedYourRoom) {
            val root = Firebase.database.reference
            val users = root.child(RealtimeDbStructure.root_users)
            users.child(Start.auth.currentUser!!.uid).get()
                .addOnSuccessListener {
                    Log.d("debug-realtime", "get already created room:${it.exists()}")
                    val user = RealtimeDbUser.from(it)
                    if (user != null) {
                        yourRoomIdEdit.setText(user.room_id.toEditable())
                        // A missing passcode is shown as an empty field.
                        yourPasscodeEdit.setText(user.pass?.toEditable() ?: "".toEditable())
                        // A room already exists, so its passcode is locked. With no room, the
                        // field stays editable so a passcode can be entered for a new room.
                        yourPasscodeEdit.isFocusable = false
                        yourPasscodeEdit.isFocusableInTouchMode = false
                    } else {
                        yourPasscodeEdit.isFocusable = true
                        yourPasscodeEdit.isFocusableInTouchMode = true
                    }
                    setCheckedYourRoom(true)
                }
                .addOnFailureListener {
                    Log.d("debug-realtime", "error get already created room:${it}")
                    // Even a failed lookup marks the check as done, so it is not retried on later
                    // switches.
                    checkedYourRoom = true
                }
        }
        // The panel switches right away without waiting for the lookup, so the fields may fill in
        // a moment after the panel appears.
        shareRoomSetting.visibility = View.GONE
        yourRoomSetting.visibility = View.VISIBLE
        shareRoomSettingTextView.background = null
        yourRoomSettingTextView.background = resources.getDrawable(R.drawable.frame_style_glay)
    }

    private fun createYourRoom(){
        // Creating is refused for non-paid members, while another room request is running, or
        // while location sharing is on.
        if (!checkCloudPaidMember()
            || isRealtimeDatabaseRunning
            || shareLocationEnabledSwitch.isChecked
        ) {
            Toast.makeText(applicationContext, resources.getString(R.string.create_your_room_error), Toast.LENGTH_LONG).show()
        } else {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.room_create_confirm))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                    isRealtimeDatabaseRunning = true
                    Log.d("debug-realtime", "room create process")
                    val root = Firebase.database.reference
                    val users = root.child(RealtimeDbStructure.root_users)
                    users.child(Start.auth.currentUser!!.uid).get()
                        .addOnSuccessListener(createYourRoomSnapshotHandler(root, this))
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

    internal fun exeCreateYourRoom() {
        val root = Firebase.database.reference
        val owner = Start.auth.currentUser!!.uid
        val roomInfo = RealtimeDbRoomInfoSecret(yourPasscodeEdit.text.toString()).toMap()
        val secureSetting = RealtimeDbRoomInfo().toMap()
        // The owner uid is saved with the room because shareLocationEnable compares it with the
        // signed-in uid to decide whether to start sharing.
        val roomInfoSet = RealtimeDbRoomRegister(owner, roomInfo, secureSetting)
        val rooms = root.child(RealtimeDbStructure.root_rooms)
        // push() creates the key on the client, so the room id is known here before anything is
        // written and can be stored in the user record.
        val room = rooms.push()
        val user_data =
            RealtimeDbUser(room.key.toString(), yourPasscodeEdit.text.toString())
        val users = root.child(RealtimeDbStructure.root_users)
        val user = users.child(Start.auth.currentUser!!.uid)
        val user_room_update = hashMapOf<String, Any>(
            room.path.toString() to roomInfoSet.toMap(),
            user.path.toString() to user_data.toMap(),
        )
        Log.d("debug-realtime", "room path:${room.path}")
        Log.d("debug-realtime", "user path:${user.path}")
        // Room and user entries go in one updateChildren call keyed by their full paths, so both
        // writes succeed or fail together and a room never exists without its owner's user record
        // pointing at it.
        root.updateChildren(user_room_update)
            .addOnSuccessListener {
                Log.d("debug-realtime", "room create success")
                setRealtimeDatabaseRunning(false)
                // A null key is shown as an empty room id.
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
        // The same guard as creation, so a room cannot be deleted while it is in use for sharing
        // or another request is running.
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
                        .addOnSuccessListener(deleteYourRoomSnapshotHandler(root, this))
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
        // Copying the ids is refused while sharing is on, so the room being shared is not replaced
        // underneath it.
        if (shareLocationEnabledSwitch.isChecked){
            Toast.makeText(applicationContext, resources.getString(R.string.set_your_room_to_share_room_error), Toast.LENGTH_LONG).show()
        } else {
            roomIdEdit.setText(yourRoomIdEdit.text)
            passcodeEdit.setText(yourPasscodeEdit.text)
            showShareLocationSettings()
        }
    }

    private fun shareLocationEnable(notCheckService: Boolean = false) {
        // Here && binds tighter than ||, so the service check is skipped only when notCheckService
        // is true; a missing user or an empty room id always ends sharing.
        if(Start.auth.currentUser == null || roomIdEdit.text.length <= 0 || service == null && !notCheckService) {
            shareLocationDisableFinally()
            Toast.makeText(applicationContext, resources.getString(R.string.share_location_non_room_id), Toast.LENGTH_LONG).show()
        } else {
            // This catch only sees exceptions thrown while building and sending the requests.
            // Failures reported later by the database arrive in the failure listeners, not here.
            try {
                val root = Firebase.database.reference
                val room_check = root.child(RealtimeDbStructure.root_rooms).child(roomIdEdit.text.toString())
                val user_check = root.child(RealtimeDbStructure.root_rooms).child(roomIdEdit.text.toString())
                    .child(RealtimeDbStructure.root_rooms_users).child(Start.auth.currentUser!!.uid)
                // If the room can be read, only its owner starts sharing here and anyone else is
                // refused. If the read itself fails, the user's entry under the room is read next,
                // and if that read also fails, joinRoom() is called.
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
                        user_check.get()
                            .addOnSuccessListener(shareLocationOwnerCheckHandler(this))
                            .addOnFailureListener {
                                joinRoom()
                            }
                    }
            } catch (e: java.lang.Exception) {
                // realtime database failure
                Log.d("debug", "error:${e.message}")
                shareLocationDisableFinally()
                Toast.makeText(applicationContext, resources.getString(R.string.join_room_failure), Toast.LENGTH_SHORT).show()
            }
        }

    }

    companion object {
        val appRequestCode = 1000
    }
}
