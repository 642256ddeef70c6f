/*
 * Models the room_info node, which holds a user count that defaults to zero, and turns it into a
 * map keyed by user_count for writing.
 */
package selrolio.com.routehistory.data

import com.google.firebase.database.Exclude

/**
 * `room_info` 構造
 */
data class RealtimeDbRoomInfo(
        val user_count: Int=0
){
    companion object {
        val key_user_count = "user_count"
    }
    @Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
                key_user_count to user_count
        )
    }
}
