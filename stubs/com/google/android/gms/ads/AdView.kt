// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, an ad service not reachable here).
// A blank view (inflatable from XML); every loadAd ends, on the main thread, in the listener's
// onAdFailedToLoad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var adListener: AdListener? = null

    /** Number of loadAd calls, for tests. */
    var loadCount = 0
        private set

    fun loadAd(request: AdRequest) {
        loadCount++
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdFailedToLoad(LoadAdError.noAdService("banner"))
        }
    }
}
