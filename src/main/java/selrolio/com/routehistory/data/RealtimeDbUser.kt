/*
 * Models a root users entry that links a user to a room id and an optional pass, read from
 * snapshots and written as a map.
 */
package selrolio.com.routehistory.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Exclude

/**
 * `users/x` 構造
 */
data class RealtimeDbUser(
        val room_id: String,
        val pass: String?
){
    companion object {
        val key_room_id = "room_id"
        val key_pass = "pass"

        fun from(snapshot: DataSnapshot):RealtimeDbUser?{
            return if(snapshot.exists()) {
                try {
                    // Both children must be Strings; if either is missing or of another type, the
                    // cast throws and from returns null, so a stored null pass never comes back as
                    // a null field.
                    val room_id = snapshot.child(key_room_id).value as String
                    val pass = snapshot.child(key_pass).value as String
                    RealtimeDbUser(room_id, pass)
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
                key_room_id to room_id,
                key_pass to pass
        )
    }
}
