/*
 * Orders items by forSortDistance descending by comparing b's value to a's, so nulls come last.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortDistanceDescCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as GPSLogListData).forSortDistance, (a as GPSLogListData).forSortDistance)
}
