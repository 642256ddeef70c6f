// Stand-in for App Check's Play Integrity provider (com.google.firebase:firebase-appcheck-playintegrity, not served
// here): plain, does nothing; there is no Play Integrity service to attest with.
package com.google.firebase.appcheck.playintegrity

import com.google.firebase.appcheck.AppCheckProviderFactory

class PlayIntegrityAppCheckProviderFactory private constructor() : AppCheckProviderFactory {

    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): PlayIntegrityAppCheckProviderFactory = instance
    }
}
