/*
 * Orders items by forSortTime descending, since b's forSortTime is the first compareValues
 * argument.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortTimeDescCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as GPSLogListData).forSortTime, (a as GPSLogListData).forSortTime)
}
