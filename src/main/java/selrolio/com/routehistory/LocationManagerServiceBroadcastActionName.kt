package selrolio.com.routehistory

/**
 * Broadcast, Action 種別定義
 * Location Service - Activity 間の連携
 */
enum class LocationManagerServiceBroadcastActionName {
    /**
     * データ受信の場合
     * Receive
     */
    DO_REC_LOCATION,
    /**
     * データ送信の場合
     * Send
     */
    DO_GET_LOCATION
}
