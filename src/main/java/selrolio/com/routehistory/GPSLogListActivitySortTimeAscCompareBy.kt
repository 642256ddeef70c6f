/*
 * Orders items by forSortTime ascending; compareValues places a null forSortTime ahead of values.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortTimeAscCompareBy<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as GPSLogListData).forSortTime, (b as GPSLogListData).forSortTime)
}
