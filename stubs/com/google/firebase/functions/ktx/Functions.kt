// Stand-in for the Functions KTX extension (com.google.firebase:firebase-functions-ktx, not served here):
// `Firebase.functions(region)` on the real com.google.firebase.ktx.Firebase object of firebase-common.
package com.google.firebase.functions.ktx

import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.ktx.Firebase

fun Firebase.functions(regionOrCustomDomain: String): FirebaseFunctions =
    FirebaseFunctions.getInstance(regionOrCustomDomain)
