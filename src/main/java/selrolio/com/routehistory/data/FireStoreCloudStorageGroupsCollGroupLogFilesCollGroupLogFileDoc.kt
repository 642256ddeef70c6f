/*
 * Metadata for one group log file document, built from a raw Firestore field map. Missing numeric
 * fields become zero and a missing owner becomes an empty string, while file_path and
 * update_timestamp must be present.
 */
package selrolio.com.routehistory.data

import com.google.firebase.Timestamp
import java.io.Serializable

data class FireStoreCloudStorageGroupsCollGroupLogFilesCollGroupLogFileDoc(
    val title: String? = null,

    val start_timestamp: Long,
    val end_timestamp: Long,
    val distance: Float,
    val time: Long,
    val file_size: Long,

    val file_path: String,
    val owner: String,

    val update_timestamp: Long
) : Serializable {
    companion object {
        fun from(map: Map<String, Any?>): FireStoreCloudStorageGroupsCollGroupLogFilesCollGroupLogFileDoc {
            return object {
                val title = map["title"] as String?
                val start_timestamp = map["start_timestamp"] as Long? ?: 0
                val end_timestamp = map["end_timestamp"] as Long? ?: 0
                /**
                 * Firestore returns decimals as Double, so distance is read as a Double and then
                 * narrowed to a Float.
                 */
                val distance = (map["distance"] as Double? ?: 0.0).toFloat()
                val time = map["time"] as Long? ?: 0
                val file_size = map["file_size"] as Long? ?: 0

                val file_path = map["file_path"] as String
                val owner = map["owner"] as String? ?: ""

                /**
                 * The Timestamp is turned into epoch milliseconds, so 2 seconds and 0 nanoseconds
                 * gives 2000.
                 */
                val update_timestamp = (map["update_timestamp"] as Timestamp).toDate().time
                val data = FireStoreCloudStorageGroupsCollGroupLogFilesCollGroupLogFileDoc(
                    title,
                    start_timestamp,
                    end_timestamp,
                    distance,
                    time,
                    file_size,
                    file_path,
                    owner,
                    update_timestamp)
            }.data
        }
    }
}
