/*
 * Custom LinearLayout that inflates cloud_share_location_settings into itself on construction, so
 * the settings views appear as its children; @JvmOverloads supports XML inflation.
 */
package selrolio.com.routehistory.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import selrolio.com.routehistory.R

/**
 * 位置情報共有設定画面
 */

class ShareLocationSettings @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.cloud_share_location_settings, this)
    }
}
