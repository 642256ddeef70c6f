/*
 * Custom LinearLayout that inflates log_detail_info into itself on construction; @JvmOverloads
 * supplies the Context and AttributeSet constructor that XML inflation needs.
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
class LogDetailinfo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)  {
    init {
        View.inflate(context, R.layout.log_detail_info, this)
    }
}
