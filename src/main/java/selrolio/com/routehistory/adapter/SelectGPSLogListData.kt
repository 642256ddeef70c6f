/*
 * Holds one log row; lineColor is a var so color taps can change it.
 */
package selrolio.com.routehistory.adapter

data class SelectGPSLogListData(
    var id: String, // ログID
    var title: String, // ログタイトル
    var lineColor: Int // ログ線カラー
)
