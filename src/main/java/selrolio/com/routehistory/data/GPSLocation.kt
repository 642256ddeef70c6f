/*
 * Room row holding one LocationData; (id, no) is the composite key, so no must differ within each
 * id.
 */
package selrolio.com.routehistory.data

import androidx.room.Entity

@Entity(tableName = "gps_locations", primaryKeys = ["id", "no"])
data class GPSLocation(
        var id: String,
        var no: Int,
        var location: LocationData
        )
