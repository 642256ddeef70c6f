/*
 * One joinable log row; the adapter rewrites select_number as picks change.
 */
package selrolio.com.routehistory.adapter

data class SelectLogJoinListData(
    var id: String, // ログID
    var title: String, // ログタイトル
    var select_number: Int // 選択順
)
