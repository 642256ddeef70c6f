/*
 * Fields written for a private log file document; update_timestamp is a Firestore FieldValue
 * rather than the read model's Long.
 */
package selrolio.com.routehistory.data

import com.google.firebase.firestore.FieldValue

data class FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDocRegister (
    val title: String?,
    val start_timestamp: Long,
    val end_timestamp: Long,
    val distance: Float,
    val time: Long,
    val file_size: Long,
    val file_path: String,
    val update_timestamp: FieldValue
) {
}
