/*
 * Orders items by forSortGroupID ascending; a null ID sorts before every non-null one.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortGroupAscCompareBy<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as GPSLogListData).forSortGroupID, (b as GPSLogListData).forSortGroupID)
}
