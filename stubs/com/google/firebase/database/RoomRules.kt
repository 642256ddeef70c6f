// Part of the stand-in for the Firebase Realtime Database (firebase-database, not served here): the few security
// rules of the location-sharing rooms that the app relies on, checked with the signed-in uid of the FirebaseAuth
// stand-in. Everything else is open, as the app's callers need nothing more.
//   read  rooms/{id}                      only the room's owner (rooms/{id}/owner == uid); reads of "/" and
//                                         "/rooms" contain room roots, so they need ownership of every room
//   read  rooms/{id}/room_info_secret/**  only the room's owner
//   write rooms/{id}/users/{u}/**         only u == uid (a member writes their own entry only)
//   write of any rooms/{id}/users/{u}     the entry (when not deleted) must have pass == rooms/{id}/room_info_secret/pass
//                                         of the data after the write (a validate rule: it is checked for every entry
//                                         the write changes, at whatever level the write is made)
package com.google.firebase.database

internal object RoomRules {
    private const val ROOMS = "rooms"
    private const val OWNER = "owner"
    private const val SECRET = "room_info_secret"
    private const val PASS = "pass"
    private const val USERS = "users"

    fun nodeAt(root: Any?, path: List<String>): Any? {
        var n = root
        for (s in path) n = (n as? Node)?.get(s) ?: return null
        return n
    }

    private fun isOwner(root: Any?, roomId: String, uid: String?): Boolean {
        if (uid == null) return false
        return nodeAt(root, listOf(ROOMS, roomId, OWNER)) == uid
    }

    private fun ownsAllRooms(root: Any?, uid: String?): Boolean {
        val rooms = nodeAt(root, listOf(ROOMS)) as? Node ?: return true
        return rooms.keys.all { isOwner(root, it, uid) }
    }

    /** Whether the signed-in user [uid] may read [path] in the data [root]. */
    fun canRead(path: List<String>, root: Any?, uid: String?): Boolean {
        if (path.isEmpty()) return ownsAllRooms(root, uid)
        if (path[0] != ROOMS) return true
        return when {
            path.size == 1 -> ownsAllRooms(root, uid)
            path.size == 2 -> isOwner(root, path[1], uid)
            path[2] == SECRET -> isOwner(root, path[1], uid)
            else -> true
        }
    }

    /**
     * Checks a write made at the locations [paths] (all applied together) that turns [oldRoot] into [newRoot].
     * Returns null when allowed, else the reason.
     */
    fun checkWrite(paths: List<List<String>>, oldRoot: Any?, newRoot: Any?, uid: String?): String? {
        val entries = LinkedHashSet<Pair<String, String>>()
        for (p in paths) {
            if (p.isNotEmpty() && p[0] != ROOMS) continue
            if (p.size >= 4 && p[2] == USERS) {
                if (uid == null || p[3] != uid) return "write ${pathString(p)}: a member may only write their own entry"
                entries.add(p[1] to p[3])
                continue
            }
            // A write above the entries: every entry under it may change.
            val rooms: Collection<String> = when {
                p.size >= 2 -> listOf(p[1])
                else -> keysOf(nodeAt(newRoot, listOf(ROOMS))) + keysOf(nodeAt(oldRoot, listOf(ROOMS)))
            }
            if (p.size >= 3 && p[2] != USERS) continue
            for (room in rooms) {
                val keys = keysOf(nodeAt(newRoot, listOf(ROOMS, room, USERS)))
                for (u in keys) entries.add(room to u)
            }
        }
        for ((room, u) in entries) {
            val entryPath = listOf(ROOMS, room, USERS, u)
            val newEntry = nodeAt(newRoot, entryPath) ?: continue // deleted: allowed
            if (newEntry == nodeAt(oldRoot, entryPath)) continue // unchanged
            val pass = (newEntry as? Node)?.get(PASS)
            val secret = nodeAt(newRoot, listOf(ROOMS, room, SECRET, PASS))
            if (pass == null || secret == null || pass != secret) {
                return "write ${pathString(entryPath)}: the passcode does not match the room's"
            }
        }
        return null
    }

    private fun keysOf(n: Any?): Set<String> = (n as? Node)?.keys ?: emptySet()

    private fun pathString(p: List<String>) = p.joinToString("/", prefix = "/")
}
