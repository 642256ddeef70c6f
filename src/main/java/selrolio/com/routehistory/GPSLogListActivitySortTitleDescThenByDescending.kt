/*
 * Combines the wrapped comparator with a descending forSortLogStartDate tiebreak that runs only
 * when the first comparison returns 0.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class GPSLogListActivitySortTitleDescThenByDescending<T>(private val comparator: Comparator<T>) : Comparator<T>{
    override fun compare(a: T, b: T): Int {
        val previousCompare = comparator.compare(a, b)
        return if(previousCompare != 0) previousCompare else compareValues((b as GPSLogListData).forSortLogStartDate, (a as GPSLogListData).forSortLogStartDate)
    }
}
