/*
 * Builds the whole rooms/{room_id} node as one object: the owner, the secret and public info maps,
 * and users and locations maps that start out empty.
 */
package selrolio.com.routehistory.data

import com.google.firebase.database.Exclude

/**
 *  `rooms/{room_id}` 構造
 */
data class RealtimeDbRoomRegister(
        val owner: String,
        val room_info_secret:Map<String,Any?>,
        val room_info:Map<String,Any?>,
        val users:MutableMap<String,Any?> =HashMap(),
        val locations:MutableMap<String,Any?> =HashMap()
){
    companion object {
        val key_owner = "owner"
        val key_room_info_secret= "room_info_secret"
        val key_room_info = "room_info"
        val key_users = "users"
        val key_locations = "locations"
    }
    @Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
                key_owner to owner,
                key_room_info_secret to room_info_secret,
                key_room_info to room_info,
                key_users to users,
                key_locations to locations
        )
    }
}
