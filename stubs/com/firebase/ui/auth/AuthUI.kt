// Stand-in for FirebaseUI Auth's AuthUI (com.firebaseui:firebase-ui-auth; the served 8.0.2 needs firebase-auth and a
// newer material than the build has): the sign-in intent builder opens StandInSignInActivity, a small local screen
// that signs in an account by e-mail through the FirebaseAuth stand-in.
package com.firebase.ui.auth

import android.content.Intent
import com.google.firebase.FirebaseApp

class AuthUI private constructor() {

    fun createSignInIntentBuilder(): SignInIntentBuilder = SignInIntentBuilder()

    class SignInIntentBuilder internal constructor() {
        private var providers: List<IdpConfig> = listOf(IdpConfig.EmailBuilder().build())
        private var logo = 0
        private var theme = 0
        private var tosUrl: String? = null
        private var privacyPolicyUrl: String? = null

        fun setAvailableProviders(idpConfigs: List<IdpConfig>): SignInIntentBuilder {
            require(idpConfigs.isNotEmpty()) { "At least one provider is needed" }
            providers = idpConfigs.toList()
            return this
        }

        fun setLogo(logo: Int): SignInIntentBuilder {
            this.logo = logo
            return this
        }

        fun setTheme(theme: Int): SignInIntentBuilder {
            this.theme = theme
            return this
        }

        fun setTosAndPrivacyPolicyUrls(tosUrl: String, privacyPolicyUrl: String): SignInIntentBuilder {
            this.tosUrl = tosUrl
            this.privacyPolicyUrl = privacyPolicyUrl
            return this
        }

        fun build(): Intent {
            val context = FirebaseApp.getInstance().applicationContext
            return Intent(context, StandInSignInActivity::class.java)
                .putExtra(StandInSignInActivity.EXTRA_PROVIDERS, providers.map { it.providerId }.toTypedArray())
                .putExtra(StandInSignInActivity.EXTRA_LOGO, logo)
                .putExtra(StandInSignInActivity.EXTRA_THEME, theme)
                .putExtra(StandInSignInActivity.EXTRA_TOS_URL, tosUrl)
                .putExtra(StandInSignInActivity.EXTRA_PRIVACY_POLICY_URL, privacyPolicyUrl)
        }
    }

    /** One sign-in provider offered on the screen; the stand-in screen signs every one in by e-mail. */
    class IdpConfig private constructor(val providerId: String) {

        class EmailBuilder {
            fun build(): IdpConfig = IdpConfig("password")
        }

        class GoogleBuilder {
            fun build(): IdpConfig = IdpConfig("google.com")
        }

        class AppleBuilder {
            fun build(): IdpConfig = IdpConfig("apple.com")
        }
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
