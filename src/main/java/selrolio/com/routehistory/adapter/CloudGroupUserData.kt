/*
 * Mutable user row with a role; Serializable, so it can be put into an Intent or Bundle.
 */
package selrolio.com.routehistory.adapter

import java.io.Serializable

data class CloudGroupUserData(
    var userId: String,
    var userIdText: String,
    var displayName: String,
    var role: String
): Serializable
