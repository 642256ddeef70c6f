// Stand-in for com.google.firebase.storage.UploadTask (firebase-storage, not served here): only its TaskSnapshot,
// the result of StorageReference.putFile in the Storage stand-in (which returns a plain, finished Task of it).
package com.google.firebase.storage

class UploadTask private constructor() {

    class TaskSnapshot internal constructor(
        val storage: StorageReference,
        val metadata: StorageMetadata?
    )
}
