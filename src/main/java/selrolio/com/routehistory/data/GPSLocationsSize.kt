package selrolio.com.routehistory.data

/**
 * Holds a count, size, for the entry with this id.
 */
data class GPSLocationsSize(
        var id: String,
        var size: Int
        )
