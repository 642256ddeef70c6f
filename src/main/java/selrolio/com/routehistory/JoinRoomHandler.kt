/*
 * Continues a room join after the earlier task succeeds: it raises the count at roomInfoRef by one
 * with ServerValue.increment, applied atomically on the server so concurrent joins are all
 * counted. Success starts location sharing; failure removes the value at roomUsersRef, calls
 * shareLocationDisableFinally and shows a long toast.
 */
package selrolio.com.routehistory

import android.util.Log
import android.widget.Toast

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue

class JoinRoomHandler (private val roomInfoRef: DatabaseReference, private val activity: GPSLoggerActivity, private val roomUsersRef: DatabaseReference)
    : Function1<Void?, Unit>{
    override fun invoke(v: Void?) {
        // 成功の場合
        roomInfoRef.setValue(ServerValue.increment(1L))
            .addOnSuccessListener(FunctionOnSuccessListener {
                Log.d("debug-realtime", "room join success")
                activity.startShareLocation()
            })
            .addOnFailureListener {
                roomUsersRef.removeValue()
                activity.shareLocationDisableFinally()
                Toast.makeText(
                        activity.applicationContext,
                        activity.resources.getString(R.string.join_room_failure),
                        Toast.LENGTH_LONG).show()

            }
    }
}
