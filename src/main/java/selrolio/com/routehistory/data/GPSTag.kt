/*
 * Room entity linking a tag name to a log.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows each tag name at most once per log, while a log can carry many tags.
 */
@Entity(tableName = "gps_tags", primaryKeys = ["log_id", "tag_name"])
data class GPSTag(
    @ColumnInfo(name = "log_id") var logId: String,
    @ColumnInfo(name = "tag_name") var tagName: String,
    @ColumnInfo(name = "register_date_time") var registerDateTime: Long
)
