/*
 * Models a group user document that holds only an optional role, built from a raw Firestore field
 * map.
 */
package selrolio.com.routehistory.data

data class FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc(val role: String? = null) {

    companion object {
        fun from(map: Map<String, Any>): FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc {
            // A missing role key yields null; a non-string value throws ClassCastException.
            val role = map[field_role] as String?
            return FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc(role)
        }

        val field_role = "role"

        val group_user_role_owner = "owner"
        val group_user_role_admin = "admin"
        val group_user_role_general = "general"
    }
}
