// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore, not served here): the
// failure a Firestore stand-in task ends with (missing document on update, denied access, bad transaction...).
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {

    enum class Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED,
        FAILED_PRECONDITION,
        UNAUTHENTICATED
    }
}
