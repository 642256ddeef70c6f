/*
 * Fields written for a group log file document, including its owner; update_timestamp is a
 * Firestore FieldValue, not a number.
 */
package selrolio.com.routehistory.data

import com.google.firebase.firestore.FieldValue

data class FireStoreCloudStorageGroupsCollGroupLogFilesCollGroupLogFileDocRegister (
    val title: String?,
    val start_timestamp: Long,
    val end_timestamp: Long,
    val distance: Float,
    val time: Long,
    val file_size: Long,
    val file_path: String,
    val owner: String,
    val update_timestamp: FieldValue
) {
}
