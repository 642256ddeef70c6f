/*
 * Room entity keeping a whole LocationData list in one row; only logStartDate is renamed, to the
 * column start_date_time.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.ArrayList

@Entity(tableName = "gps_logs")
data class GPSLog(
        @PrimaryKey var id: String,
        var locations: ArrayList<LocationData>,
        @ColumnInfo(name = "start_date_time") var logStartDate: Long,
        var logEndDate: Long,
        var distance: Float,
        var groupID: Int,
        var title: String?,
        var time: Long,
        var memo: String?
            ) {
        /**
         * Builds a blank log with an empty id and list, zero times and distance, groupID 1, and
         * empty strings for title and memo.
         */
        constructor() : this("", ArrayList<LocationData>(), 0, 0, 0f, 1, "", 0, "")
    }
