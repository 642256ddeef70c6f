/*
 * Orders items by forSortLogStartDate ascending, smallest value first, with null before any value.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortStartDateTimeAscCompareBy<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as GPSLogListData).forSortLogStartDate, (b as GPSLogListData).forSortLogStartDate)
}
