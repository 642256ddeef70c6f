// Stand-in for FirebaseUI Auth's IdpResponse (com.firebaseui:firebase-ui-auth, see AuthUI.kt): what the stand-in
// sign-in screen hands back in its result Intent.
package com.firebase.ui.auth

import android.content.Intent

class IdpResponse internal constructor(
    val email: String?,
    val providerType: String?,
    val isNewUser: Boolean,
    val error: Exception?
) {
    fun toIntent(): Intent = Intent()
        .putExtra(EXTRA_EMAIL, email)
        .putExtra(EXTRA_PROVIDER, providerType)
        .putExtra(EXTRA_NEW_USER, isNewUser)
        .putExtra(EXTRA_ERROR, error?.message)

    companion object {
        private const val EXTRA_EMAIL = "com.firebase.ui.auth.standin.email"
        private const val EXTRA_PROVIDER = "com.firebase.ui.auth.standin.provider"
        private const val EXTRA_NEW_USER = "com.firebase.ui.auth.standin.new_user"
        private const val EXTRA_ERROR = "com.firebase.ui.auth.standin.error"

        /** Null when the screen was left without signing in (no result Intent). */
        @JvmStatic
        fun fromResultIntent(resultIntent: Intent?): IdpResponse? {
            if (resultIntent == null || !resultIntent.hasExtra(EXTRA_NEW_USER)) return null
            return IdpResponse(
                resultIntent.getStringExtra(EXTRA_EMAIL),
                resultIntent.getStringExtra(EXTRA_PROVIDER),
                resultIntent.getBooleanExtra(EXTRA_NEW_USER, false),
                resultIntent.getStringExtra(EXTRA_ERROR)?.let { Exception(it) }
            )
        }
    }
}
