/*
 * Models a room's users entry, which holds a pass, read from a snapshot and written back as a map.
 */
package selrolio.com.routehistory.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Exclude

/**
 * `users` 構造
 */
data class RealtimeDbRoomUsers(
        val pass: String?
){
    companion object {
        val key_pass = "pass"
        fun from(snapshot: DataSnapshot):RealtimeDbRoomUsers?{
            return if(snapshot.exists()) {
                try {
                    // The cast needs a String, so a missing or non-text pass makes from return
                    // null rather than a RealtimeDbRoomUsers with a null pass.
                    val pass = snapshot.child(key_pass).value as String
                    RealtimeDbRoomUsers(pass)
                }catch (e:Exception){
                    null
                }
            }else{
                null
            }
        }
    }

    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
                key_pass to pass
        )
    }
}
