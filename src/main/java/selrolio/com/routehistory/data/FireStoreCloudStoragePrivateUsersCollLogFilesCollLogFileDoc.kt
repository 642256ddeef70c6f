/*
 * Reads a private log file document from Firestore's raw field map via from(), converting
 * update_timestamp from a Timestamp to epoch milliseconds; the result is Serializable.
 */
package selrolio.com.routehistory.data

import com.google.firebase.Timestamp
import java.io.Serializable

data class FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc (
    val title: String? = null,
    val start_timestamp: Long,
    val end_timestamp: Long,
    val distance: Float,
    val time: Long,
    val file_size: Long,
    val file_path: String,
    val update_timestamp: Long
) : Serializable {
    companion object {
        fun from(map: Map<String, Any>): FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc {

            // Missing numeric fields default to 0; a missing title stays null.
            val title = map["title"] as String?
            val start_timestamp = map["start_timestamp"] as Long? ?: 0
            val end_timestamp = map["end_timestamp"] as Long? ?: 0
            // Firestore numbers with fractions arrive as Double, narrowed here to Float.
            val distance = (map["distance"] as Double? ?: 0.0).toFloat()
            val time = map["time"] as Long? ?: 0
            val file_size = map["file_size"] as Long? ?: 0
            // A missing file_path or update_timestamp makes these casts throw.
            val file_path = map["file_path"] as String
            val update_timestamp = (map["update_timestamp"] as Timestamp).toDate().time

            return FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc(title, start_timestamp, end_timestamp, distance, time, file_size, file_path, update_timestamp)
        }
    }
}
