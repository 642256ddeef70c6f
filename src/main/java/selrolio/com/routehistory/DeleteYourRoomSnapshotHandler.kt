/*
 * Deletes the room whose id is held in the user's own entry, driven by a snapshot of that entry.
 * When RealtimeDbUser.from finds nothing it reports that there is no room to delete. Otherwise it
 * removes the room under root_rooms and the user entry in one update. All three outcomes clear
 * isRealtimeDatabaseRunning and show a toast, and only success resets the passcode and room id
 * fields.
 */
package selrolio.com.routehistory

import android.util.Log
import android.widget.Toast

import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.data.RealtimeDbStructure
import selrolio.com.routehistory.data.RealtimeDbUser

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference

class DeleteYourRoomSnapshotHandler (private val db: DatabaseReference, private val activity: GPSLoggerActivity): Function1<DataSnapshot?, Unit> {
    override fun invoke(snapshot: DataSnapshot?) {
        Log.d("debug-realtime", "get already created room:${snapshot}")
        // The snapshot must be non-null; the !! throws on null.
        val data = RealtimeDbUser.from(snapshot!!)
        when(data){
            null ->{
                Toast.makeText(
                    activity.applicationContext,
                    activity.resources.getString(R.string.room_delete_not_exists),
                    Toast.LENGTH_SHORT
                ).show()
                activity.isRealtimeDatabaseRunning =  false
            }
            else ->{
                // 該当ルームを削除、ユーザー情報も削除
                Log.d("debug-realtime", "run delete already created room")
                val rootRoomInfo = db.child(RealtimeDbStructure.root_rooms)
                    .child(data.room_id)
                // Path strings map to empty maps, and the Realtime Database keeps no empty nodes,
                // so both the room and the user entry are deleted in one update that succeeds or
                // fails as a whole.
                val childUpdate = hashMapOf<String, Any>(
                    rootRoomInfo.path.toString() to hashMapOf<String,Any>(),
                    snapshot.ref.path.toString() to hashMapOf<String,Any>()
                )
                db.updateChildren(childUpdate)
                    .addOnSuccessListener(FunctionOnSuccessListener {
                        Log.d("debug-realtime", "delete success")
                        activity.isRealtimeDatabaseRunning =  false
                        Toast.makeText(
                            activity.applicationContext,
                            activity.resources.getString(R.string.room_delete_success),
                            Toast.LENGTH_SHORT
                        ).show()
                        // The passcode text becomes empty and the field takes focus again, by
                        // touch as well, so a new passcode can be typed; the room id text is
                        // cleared as well.
                        activity.yourPasscodeEdit.setText(""
                            .toEditable())
                        activity.yourPasscodeEdit.isFocusable = true
                        activity.yourPasscodeEdit.isFocusableInTouchMode = true
                        activity.yourRoomIdEdit.text.clear()
                    })
                    .addOnFailureListener {
                        Log.d("debug-realtime", "delete failure:${it}")
                        (it as DatabaseException).cause
                        activity.isRealtimeDatabaseRunning =  false
                        Toast.makeText(
                            activity.applicationContext,
                            activity.resources.getString(R.string.room_delete_failure),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }

    }
}
