/*
 * Shared app-wide constants: a location load interval, an ad-free time limit, the backup code
 * names and a cloud load limit.
 */
package selrolio.com.routehistory.global

class Constants {
    companion object {
        val loadLocationDataInterval = 3000
        val noAdsLimitTime = 259200L
        val fullBackupCodeName = "RouteHistoryFullBkup"
        val cloudBackupCodeName = "RouteHistoryBkup"
        val cloudLoadLimit = 5L

    }
}
