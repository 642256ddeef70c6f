/*
 * Custom LinearLayout that inflates the log_select layout into itself on construction;
 * @JvmOverloads lets both code and XML layouts create it.
 */
package selrolio.com.routehistory.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import selrolio.com.routehistory.R

/**
 * ログ選択画面（複数）
 */

class LogSelect @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)  {
    init {
        View.inflate(context, R.layout.log_select, this)
    }
}
