/*
 * Supplies walkthrough pages to a view pager. The page count follows the number of WalkthroughType
 * constants, and each position is matched against a constant's ordinal to build a new walkthrough
 * fragment.
 */
package selrolio.com.routehistory.walkthrough

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CustomAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return WalkthroughType.values().size
    }

    /**
     * Positions are compared with ordinals, so reordering WalkthroughType changes which fragment
     * appears at each position. Any position that matches no branch falls back to the first page.
     */
    override fun getItem(position: Int): Fragment {
        if (position == WalkthroughType.type01.ordinal) {
            return CloudWalkthrough01()
        } else if (position == WalkthroughType.type02.ordinal) {
            return CloudWalkthrough02()
        } else if (position == WalkthroughType.type03.ordinal) {
            return CloudWalkthrough03()
        } else if (position == WalkthroughType.type04.ordinal) {
            return CloudWalkthrough04()
        } else if (position == WalkthroughType.type05.ordinal) {
            return CloudWalkthrough05()
        } else {
            return CloudWalkthrough01()
        }
    }
}
