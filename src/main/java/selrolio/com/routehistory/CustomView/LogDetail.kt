/*
 * Custom LinearLayout that inflates the log_detail layout into itself on construction;
 * @JvmOverloads supplies the two-argument constructor that XML inflation calls.
 */
package selrolio.com.routehistory.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import selrolio.com.routehistory.R

/**
 * ログ情報画面
 */
class LogDetail @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)  {
    init {
        View.inflate(context, R.layout.log_detail, this)
    }
}
