// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck, not served here): plain, does nothing.
// It keeps the provider factory it is given; no attestation is made and no token is ever asked for.
package com.google.firebase.appcheck

/**
 * Makes App Check tokens in the real library. Here only a marker type for the factories.
 */
interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {

    /** The factory last installed, kept so a run can read it back. */
    @Volatile
    var installedProviderFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        installedProviderFactory = factory
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
