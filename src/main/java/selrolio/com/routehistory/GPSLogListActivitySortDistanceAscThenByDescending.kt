/*
 * Sorts by the wrapped comparator first; only its ties fall through to forSortLogStartDate,
 * compared descending.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortDistanceAscThenByDescending<T>(private val comparator: Comparator<T>) : Comparator<T>{
    override fun compare(a: T, b: T): Int {
        val previousCompare = comparator.compare(a, b)
        // Passing b before a reverses the date order.
        return if(previousCompare != 0) previousCompare else compareValues((b as GPSLogListData).forSortLogStartDate, (a as GPSLogListData).forSortLogStartDate)
    }
}
