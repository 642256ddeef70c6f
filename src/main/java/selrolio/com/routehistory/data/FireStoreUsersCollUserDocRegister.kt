/*
 * Write payload for a users document; create_timestamp is a FieldValue sentinel, not a readable
 * time.
 */
package selrolio.com.routehistory.data

import com.google.firebase.firestore.FieldValue

data class FireStoreUsersCollUserDocRegister(
    val display_name: String?,
    val create_timestamp: FieldValue
    )
