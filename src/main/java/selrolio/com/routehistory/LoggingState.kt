package selrolio.com.routehistory

/**
 * ログ関連ステータス（種別）
 */
enum class LoggingState {
    stop,   //ログ未実施
    start,  //ログ実施中
    pause,  //ログ記録停止・一時停止
    /**
     * Unlike start, add keeps writing into the existing log instead of opening a new one.
     */
    add        //キャンセルにより、同一ログに任意のログ記録を追加する（最後の停止状態から再開）
}
