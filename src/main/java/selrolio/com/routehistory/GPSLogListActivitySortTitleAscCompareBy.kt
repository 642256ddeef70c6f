/*
 * Orders items by title ascending via compareValues; a null title sorts first.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortTitleAscCompareBy<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as GPSLogListData).title, (b as GPSLogListData).title)
}
