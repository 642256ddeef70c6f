// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): one account of the local
// account store kept by the FirebaseAuth stand-in.
package com.google.firebase.auth

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val displayName: String?
) {
    override fun toString(): String = "FirebaseUser(uid=$uid, email=$email)"
}
