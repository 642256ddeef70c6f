/*
 * Names the database path segments; both users constants are "users", one at the root and one
 * under each room.
 */
package selrolio.com.routehistory.data

class RealtimeDbStructure{
    companion object {
        val root_users = "users"
        val root_rooms = "rooms"
        val root_rooms_room_info_secret = "room_info_secret"
        val root_rooms_room_info = "room_info"
        val root_rooms_users = "users"
        val root_rooms_locations = "locations"
    }
}
