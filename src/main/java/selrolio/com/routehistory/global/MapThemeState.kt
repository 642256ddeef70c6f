/*
 * Map theme options, each with an integer state code from 0 to 2.
 */
package selrolio.com.routehistory.global

enum class MapThemeState (val state :Int) {
    SameAsDevice    (0),
    AlwaysLight     (1),
    AlwaysDark      (2),
}
