/*
 * Chooses the next step after reading the user's room entry: when RealtimeDbRoomUsers.from yields
 * nothing the activity joins the room first, otherwise sharing starts at once.
 */
package selrolio.com.routehistory

import android.util.Log

import selrolio.com.routehistory.data.RealtimeDbRoomUsers

import com.google.firebase.database.DataSnapshot

class ShareLocationEnableHandler (private val activity: GPSLoggerActivity) : (DataSnapshot) -> Unit {
    override fun invoke(snapshot: DataSnapshot) {
        Log.d("debug-realtime", "get room user success")
        when(RealtimeDbRoomUsers.from(snapshot)){
            null -> {
                //未登録ユーザーのためルームへ入室
                activity.joinRoom()
            }
            else -> {
                activity.startShareLocation()
            }
        }
    }
}
