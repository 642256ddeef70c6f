/*
 * Read model of a users document, built from a Firestore field map with the Timestamp flattened to
 * epoch milliseconds, so every field is a plain Serializable value.
 */
package selrolio.com.routehistory.data

import com.google.firebase.Timestamp
import java.io.Serializable

data class FireStoreUsersCollUserDoc(
    val display_name: String?,
    val create_timestamp: Long
) : Serializable {

    companion object {

        val field_display_name = "display_name"
        val field_create_timestamp = "create_timestamp"

        /**
         * A missing display_name gives null, but a missing or non-Timestamp create_timestamp makes
         * the cast throw.
         */
        fun from(map: Map<String, Any>): FireStoreUsersCollUserDoc {
            val display_name = map.get(field_display_name) as String?
            // Firestore の Timestamp をエポックミリ秒に変換
            val create_timestamp = (map.get(field_create_timestamp) as Timestamp).toDate().time

            return FireStoreUsersCollUserDoc(
                display_name,
                create_timestamp
            )
        }
    }
}
