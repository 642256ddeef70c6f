// Stand-in for Cloud Functions for Firebase (com.google.firebase.functions.FirebaseFunctions, firebase-functions, not
// served here): callables are answered in this process by LocalCallables, working on the Firestore, Storage and
// Auth stand-ins' data.
package com.google.firebase.functions

class FirebaseFunctions private constructor(val region: String) {

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(this, name)

    companion object {
        private val instances = HashMap<String, FirebaseFunctions>()

        @JvmStatic
        fun getInstance(regionOrCustomDomain: String): FirebaseFunctions = synchronized(instances) {
            instances.getOrPut(regionOrCustomDomain) { FirebaseFunctions(regionOrCustomDomain) }
        }
    }
}
