/*
 * Orders items by title descending by passing b's title before a's to compareValues.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortTitleDescCompareByDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as GPSLogListData).title, (a as GPSLogListData).title)
}
