package selrolio.com.routehistory.data

/**
 * Equality covers registerDateTime too, so the same tag name registered at different times is not
 * equal.
 */
data class GPSTag(
    var logId: String,
    var tagName: String,
    var registerDateTime: Long
)
