/*
 * Log header together with its GPSLocation points; Room ignores the locations list and maps
 * logStartDate to start_date_time.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo
import androidx.room.Ignore

data class GPSLogOnGPSLocation(
    var id: String,
    @Ignore var locations: ArrayList<GPSLocation>,
    @ColumnInfo(name = "start_date_time") var logStartDate: Long,
    var logEndDate: Long,
    var distance: Float,
    var groupID: Int,
    var title: String?,
    var time: Long,
    var memo: String?
) {
    /**
     * Defaults are empty strings, zero numbers, an empty list and groupID 1.
     */
    constructor() : this("", arrayListOf<GPSLocation>(), 0, 0, 0F, 1, "", 0, "") {

    }
}
