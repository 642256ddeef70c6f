/*
 * Removes any room this user made earlier before a new one is created, working from a snapshot of
 * the user's own entry. If RealtimeDbUser.from yields nothing, exeCreateYourRoom runs at once.
 * Otherwise the old room under root_rooms and the user entry are removed together, and
 * exeCreateYourRoom is called only after that update succeeds.
 */
package selrolio.com.routehistory

import android.util.Log
import android.widget.Toast

import selrolio.com.routehistory.data.RealtimeDbStructure
import selrolio.com.routehistory.data.RealtimeDbUser

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference

class CreateYourRoomSnapshotHandler (private val db: DatabaseReference, private val activity: GPSLoggerActivity)
    : Function1<DataSnapshot?, Unit> {
    override fun invoke(snapshot: DataSnapshot?) {
        // Create Your Roomは再度新規作成して良い？
        Log.d("debug-realtime", "get already created room:${snapshot}")
        when(val createdUser = RealtimeDbUser.from(snapshot!!)) {
            null -> {
                Log.d( "debug-realtime", "room data is null")
                activity.exeCreateYourRoom()

            }
            else -> {
                Log.d("debug-realtime", "run delete already created room")
                // 既に作られているIDはDBからクリアお願いしますスタイル
                val rootRoomInfo = db.child(RealtimeDbStructure.root_rooms)
                    .child(createdUser.room_id)
                // Each key is the full path of a reference and each value an empty map; the
                // Realtime Database stores no empty nodes, so this single multi-path update
                // deletes both entries and either applies in full or not at all.
                val childUpdate = hashMapOf<String, Any>(
                    rootRoomInfo.path.toString() to hashMapOf<String,Any>(),
                    snapshot.ref.path.toString() to hashMapOf<String,Any>()
                )
                db.updateChildren(childUpdate)
                    .addOnSuccessListener(FunctionOnSuccessListener {
                        Log.d("debug-realtime", "delete success")
                        activity.exeCreateYourRoom()
                    })
                    .addOnFailureListener {
                        Log.d("debug-realtime", "delete failure:${it}")
                        // On failure no room is created, so this path itself resets
                        // isRealtimeDatabaseRunning.
                        activity.isRealtimeDatabaseRunning =  false
                        Toast.makeText(
                            activity.applicationContext,
                            activity.resources.getString(R.string.room_create_failure),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }

    }
}
