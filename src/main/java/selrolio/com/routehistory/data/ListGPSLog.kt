/*
 * Same scalar fields as GPSLogOnGPSLocation but without any location list; logStartDate maps to
 * the start_date_time column.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo

data class ListGPSLog(
    var id: String,
    @ColumnInfo(name = "start_date_time") var logStartDate: Long,
    var logEndDate: Long,
    var distance: Float,
    var groupID: Int,
    var title: String?,
    var time: Long,
    var memo: String?
)
