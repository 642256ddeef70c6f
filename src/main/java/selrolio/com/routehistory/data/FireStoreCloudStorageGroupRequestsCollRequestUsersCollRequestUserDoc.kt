/*
 * Firestore document body for one requesting user: a uid and a FieldValue timestamp, plus
 * constants holding those two field names.
 */
package selrolio.com.routehistory.data

import com.google.firebase.firestore.FieldValue

data class FireStoreCloudStorageGroupRequestsCollRequestUsersCollRequestUserDoc(val uid: String, val update_timestamp: FieldValue) {
    companion object {
        val field_uid: String = "uid"
        val  field_update_timestamp: String = "update_timestamp"
    }
}
