/*
 * Mutable row record; the request adapter shows userIdText+userId and displayName.
 */
package selrolio.com.routehistory.adapter

data class CloudGroupRequestData(
    var userId: String,
    var userIdText: String,
    var displayName: String,
    var create_timestamp: Long,
)
