// Stand-in for the Storage KTX extension (com.google.firebase:firebase-storage-ktx, not served here):
// `Firebase.storage` on the real com.google.firebase.ktx.Firebase object of firebase-common.
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage.getInstance()
