/*
 * Orders items by forSortGroupID descending: b is compared to a, so null IDs end up last.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortGroupDescCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as GPSLogListData).forSortGroupID, (a as GPSLogListData).forSortGroupID)
}
