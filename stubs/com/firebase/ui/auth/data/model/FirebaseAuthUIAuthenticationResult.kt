// Stand-in for FirebaseUI Auth's FirebaseAuthUIAuthenticationResult (com.firebaseui:firebase-ui-auth, see
// com/firebase/ui/auth/AuthUI.kt): the sign-in screen's result code and its IdpResponse (null when cancelled).
package com.firebase.ui.auth.data.model

import com.firebase.ui.auth.IdpResponse

data class FirebaseAuthUIAuthenticationResult(
    val resultCode: Int,
    val idpResponse: IdpResponse?
)
