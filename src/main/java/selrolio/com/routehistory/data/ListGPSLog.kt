package selrolio.com.routehistory.data

/**
 * Holds the same metadata as GPSLogOnGPSLocation but no location list.
 */
data class ListGPSLog(
    var id: String,
    var logStartDate: Long,
    var logEndDate: Long,
    var distance: Float,
    var groupID: Int,
    var title: String?,
    var time: Long,
    var memo: String?
)
