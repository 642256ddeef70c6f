/*
 * Orders items by forSortLogStartDate descending; swapping a and b reverses compareValues, so
 * nulls land last.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortStartDateTimeDescCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as GPSLogListData).forSortLogStartDate, (a as GPSLogListData).forSortLogStartDate)
}
