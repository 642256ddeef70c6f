/*
 * Room row keyed by id that holds size and maxNo; maxNo is stored in the column max_no.
 */
package selrolio.com.routehistory.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gps_locations_size")
data class GPSLocationsSize(
        @PrimaryKey var id: String,
        var size: Int,
        @ColumnInfo(name = "max_no") var maxNo: Int
        )
