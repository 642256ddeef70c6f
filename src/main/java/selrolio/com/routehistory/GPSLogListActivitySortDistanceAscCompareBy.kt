/*
 * Orders GPSLogListData items by forSortDistance ascending; compareValues puts null before every
 * non-null value.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortDistanceAscCompareBy<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as GPSLogListData).forSortDistance, (b as GPSLogListData).forSortDistance)
}
