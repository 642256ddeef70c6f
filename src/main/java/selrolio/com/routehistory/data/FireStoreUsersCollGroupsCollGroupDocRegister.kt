/*
 * Write payload for a group document; joining_timestamp is a FieldValue write sentinel.
 */
package selrolio.com.routehistory.data

import com.google.firebase.firestore.FieldValue

data class FireStoreUsersCollGroupsCollGroupDocRegister(
    val owner_flag: Boolean,
    val joining_timestamp: FieldValue
)
