/*
 * Holds one GPS log row: text fields for display, plus typed copies of start date, group, distance
 * and time for sorting.
 */
package selrolio.com.routehistory.adapter

data class GPSLogListData(
        var id: String,
        var title: String,
        var startDate: String,
        var endDate: String,
        var distance: String,
        var time: String,
        var group: String,
        var memo: String,
        var tag: String,
        var forSortLogStartDate: Long,
        var forSortGroupID: Int,
        var forSortDistance: Float,
        var forSortTime: Long
)
