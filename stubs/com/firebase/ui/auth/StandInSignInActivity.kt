// Stand-in for FirebaseUI Auth's sign-in screens (com.firebaseui:firebase-ui-auth, see AuthUI.kt): a small screen
// built in code (no layout or other resources) with an e-mail field and a button. The button signs in the account
// of that e-mail in the FirebaseAuth stand-in (creating it the first time: isNewUser true) and finishes with
// RESULT_OK; Back leaves with RESULT_CANCELED and no result Intent. Declare it in the manifest.
package com.firebase.ui.auth

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth

/**
 * A screen built in code whose button signs in whatever e-mail is typed, with no password, for
 * every provider id passed in. FirebaseUI's own screens instead run each provider's real sign-in.
 * Theme, logo and terms links come only from this screen's intent extras.
 */
class StandInSignInActivity : Activity() {

    lateinit var emailEdit: EditText
    lateinit var signInButton: Button

    private var providers: Array<String> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra(EXTRA_THEME, 0)
        if (theme != 0) setTheme(theme)
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)

        providers = intent.getStringArrayExtra(EXTRA_PROVIDERS) ?: arrayOf("password")
        val pad = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(pad, pad, pad, pad)

        val logo = intent.getIntExtra(EXTRA_LOGO, 0)
        if (logo != 0) {
            try {
                val image = ImageView(this)
                image.setImageResource(logo)
                layout.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 6))
            } catch (e: Resources.NotFoundException) {
                // no logo then
            }
        }

        val title = TextView(this)
        title.text = "Sign in"
        title.textSize = 22f
        layout.addView(title)

        val providerText = TextView(this)
        providerText.text = "Providers: " + providers.joinToString(", ") + " (signed in here by e-mail)"
        layout.addView(providerText)

        emailEdit = EditText(this)
        emailEdit.hint = "E-mail"
        emailEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailEdit.setSingleLine()
        layout.addView(emailEdit, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        signInButton = Button(this)
        signInButton.text = "Sign in"
        signInButton.setOnClickListener { signIn() }
        layout.addView(signInButton)

        val tosUrl = intent.getStringExtra(EXTRA_TOS_URL)
        val privacyPolicyUrl = intent.getStringExtra(EXTRA_PRIVACY_POLICY_URL)
        if (tosUrl != null || privacyPolicyUrl != null) {
            val links = TextView(this)
            links.text = listOfNotNull(
                tosUrl?.let { "Terms of service: $it" },
                privacyPolicyUrl?.let { "Privacy policy: $it" }
            ).joinToString("\n")
            layout.addView(links)
        }

        val scroll = ScrollView(this)
        scroll.addView(layout)
        setContentView(scroll)
    }

    private fun signIn() {
        val email = emailEdit.text.toString().trim()
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.error = "Enter an e-mail address"
            return
        }
        val isNewUser = FirebaseAuth.getInstance().signInWithEmailLocally(email)
        val response = IdpResponse(email, "password", isNewUser, null)
        setResult(RESULT_OK, response.toIntent())
        finish()
    }

    companion object {
        const val EXTRA_PROVIDERS = "com.firebase.ui.auth.standin.providers"
        const val EXTRA_LOGO = "com.firebase.ui.auth.standin.logo"
        const val EXTRA_THEME = "com.firebase.ui.auth.standin.theme"
        const val EXTRA_TOS_URL = "com.firebase.ui.auth.standin.tos_url"
        const val EXTRA_PRIVACY_POLICY_URL = "com.firebase.ui.auth.standin.privacy_policy_url"
    }
}
