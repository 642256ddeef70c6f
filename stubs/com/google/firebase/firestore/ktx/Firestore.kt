// Stand-in for the Firestore KTX extension (com.google.firebase:firebase-firestore-ktx, not served here):
// `Firebase.firestore` on the real com.google.firebase.ktx.Firebase object of firebase-common.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
