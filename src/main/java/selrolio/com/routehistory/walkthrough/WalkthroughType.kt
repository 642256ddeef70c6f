/*
 * Lists the walkthrough pages in display order, and the pager adapter takes its page count and
 * positions from these constants.
 */
package selrolio.com.routehistory.walkthrough

enum class WalkthroughType {
    type01,
    type02,
    type03,
    type04,
    type05
}
