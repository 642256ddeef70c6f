/*
 * Room entity for the cloud_groups table, keyed by the string group_id, holding an optional group
 * name and a registration time stored as a Long.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "cloud_groups")
data class CloudGroup(@PrimaryKey @ColumnInfo(name = "group_id") var groupId: String, @ColumnInfo(name = "group_name") var groupName: String?, @ColumnInfo(name = "register_date_time") var registerDateTime: Long) : Serializable
