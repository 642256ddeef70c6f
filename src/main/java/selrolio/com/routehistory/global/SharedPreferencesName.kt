/*
 * Enum of preference store names, with one entry, RouteHistorySettings.
 */
package selrolio.com.routehistory.global

enum class SharedPreferencesName {
    RouteHistorySettings,
}
