package selrolio.com.routehistory.data

/**
 * Pairs a LocationData with an id and its number no.
 */
data class GPSLocation(
        var id: String,
        var no: Int,
        var location: LocationData
        )
