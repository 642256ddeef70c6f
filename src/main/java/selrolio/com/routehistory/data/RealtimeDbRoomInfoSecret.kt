/*
 * Models the room_info_secret node, which holds an optional pass; toMap keeps a null pass as a
 * null value in the map.
 */
package selrolio.com.routehistory.data

import com.google.firebase.database.Exclude

/**
 * `room_info_secret` 構造
 */
data class RealtimeDbRoomInfoSecret(
        val pass: String?
){
    companion object {
        val key_pass = "pass"
    }

    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
                key_pass to pass
        )
    }
}
