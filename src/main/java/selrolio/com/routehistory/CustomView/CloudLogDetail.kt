/*
 * Custom LinearLayout that inflates the cloudlog_detail layout into itself when built; the
 * generated constructors let both code and XML inflation create it.
 */
package selrolio.com.routehistory.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import selrolio.com.routehistory.R

/**
 * クラウドログ情報画面
 */
class CloudLogDetail @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)  {
    init {
        View.inflate(context, R.layout.cloudlog_detail, this)

    }
}
