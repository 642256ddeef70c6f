/*
 * Holds a log id together with an integer line color, both mutable.
 */
package selrolio.com.routehistory.data

data class GPSLogIdAndLineColor(
    var id: String,
    var lineColor: Int
)
