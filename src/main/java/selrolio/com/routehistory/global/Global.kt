/*
 * Maps a group id to its stored preference name, else the GroupId name, else "A".
 */
package selrolio.com.routehistory.global

fun getGroupIdStringById(id :Int) :String {
    GroupId.values().forEach {
        if (it.id == id) {
            val original :String = (AppPreferences.get(("OriginallyGroupId${it.name}")) as String)
            return if (original != "") original else it.name
        }
    }
    return "A"
}
