/*
 * Room entity for the tag_info table: one row per registered tag, keyed by its name.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tag_info")
data class TagInfo(
    @PrimaryKey
    @ColumnInfo(name="tag_name")
    var tagName: String
)
