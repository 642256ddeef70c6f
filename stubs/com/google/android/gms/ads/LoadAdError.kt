// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK).
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        /** The error every load ends in here: no ad service can be reached. */
        internal fun noAdService(what: String) = LoadAdError(
            AdRequest.ERROR_CODE_NETWORK_ERROR,
            "$what: no ad service in this build",
            "com.google.android.gms.ads"
        )
    }
}
