// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth, firebase-auth, not served here):
// a local account store in this process. Accounts are keyed by e-mail and get a generated uid the first time
// that e-mail signs in; the stand-in sign-in screen (com.firebase.ui.auth.StandInSignInActivity) signs in
// through signInWithEmailLocally.
package com.google.firebase.auth

import java.security.SecureRandom
import java.util.Locale

class FirebaseAuth private constructor() {

    private val accountsByEmail = LinkedHashMap<String, FirebaseUser>()
    private val random = SecureRandom()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signOut() {
        currentUser = null
    }

    /**
     * Signs in the account of this e-mail, creating it (with a new uid) when none exists yet.
     * Returns true when the account was created by this call, like IdpResponse.isNewUser.
     */
    fun signInWithEmailLocally(email: String): Boolean {
        val key = email.trim().lowercase(Locale.ROOT)
        require(key.isNotEmpty()) { "The e-mail is empty" }
        synchronized(accountsByEmail) {
            val existing = accountsByEmail[key]
            val user = existing ?: FirebaseUser(newUid(), key, null).also { accountsByEmail[key] = it }
            currentUser = user
            return existing == null
        }
    }

    /** Removes the account of this uid from the store (the server's part of deleting a user). */
    internal fun deleteAccount(uid: String) {
        synchronized(accountsByEmail) {
            accountsByEmail.values.removeAll { it.uid == uid }
        }
    }

    private fun newUid(): String {
        val sb = StringBuilder()
        repeat(28) { sb.append(UID_CHARS[random.nextInt(UID_CHARS.length)]) }
        return sb.toString()
    }

    companion object {
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
