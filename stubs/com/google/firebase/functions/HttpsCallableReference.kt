// Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions, not served here): calling
// it runs the named callable of LocalCallables; the task fails as the real call would (unknown name, no sign-in).
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HttpsCallableReference internal constructor(
    private val functions: FirebaseFunctions,
    val name: String
) {
    fun call(): Task<HttpsCallableResult> = call(null)

    fun call(data: Any?): Task<HttpsCallableResult> =
        try {
            Tasks.forResult(HttpsCallableResult(LocalCallables.call(name, data)))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}
