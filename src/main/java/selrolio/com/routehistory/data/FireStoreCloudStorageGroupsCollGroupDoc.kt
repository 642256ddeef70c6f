/*
 * Firestore group document holding an optional name and a required owner, with constants for both
 * field names.
 */
package selrolio.com.routehistory.data

import java.io.Serializable

data class FireStoreCloudStorageGroupsCollGroupDoc(val group_name: String? = null, val owner: String) : Serializable {
    companion object {
        val field_group_name: String = "group_name"
        val field_owner: String = "owner"
        /**
         * Reads a raw field map, where group_name may be absent or null, but a missing or
         * non-string owner makes the cast throw.
         */
        fun from(map: Map<String, Any?>): FireStoreCloudStorageGroupsCollGroupDoc {
            return object {
                val group_name = map["group_name"] as String?
                val owner = map["owner"] as String
                val data = FireStoreCloudStorageGroupsCollGroupDoc(group_name, owner)
            }.data
        }
    }
}
