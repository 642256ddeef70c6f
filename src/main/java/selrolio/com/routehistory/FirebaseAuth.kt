package selrolio.com.routehistory

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.cloud.Cloud
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult

/**
 * Opens FirebaseUI sign-in as soon as it is first created, and moves on to Cloud after a
 * successful sign-in. A re-created screen (after rotation) waits for the sign-in already open.
 */
class FirebaseAuth : AppCompatActivity() {

    /**
     * Registered at construction, before the activity starts, as the result API requires.
     */
    private val signInLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract()
    ) { result ->
        onSignInResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_firebase_auth)

        if (savedInstanceState == null) createSignInIntent()
    }

    private fun createSignInIntent(){
        // Email, Google and Apple are offered as sign-in providers.
        val providers = arrayListOf(
            AuthUI.IdpConfig.EmailBuilder().build()
            ,AuthUI.IdpConfig.GoogleBuilder().build()
            ,AuthUI.IdpConfig.AppleBuilder().build()
        )

        val signInIntent = AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .build()
        signInLauncher.launch(signInIntent)
    }

    private fun onSignInResult(result: FirebaseAuthUIAuthenticationResult) {
        // On failure or cancel, only a log line is written and this screen stays open.
        if (result.resultCode == RESULT_OK) {
            // Successfully signed in
            Log.d("debug-auth", "sign result ok")

            // Cloud is started on top, and this activity is not finished.
            val intent = Intent(applicationContext, Cloud::class.java)
            startActivity(intent)

        } else {
            // Sign in failed or was cancelled
            Log.d("debug-auth", "sign result ng")
        }
    }
}
