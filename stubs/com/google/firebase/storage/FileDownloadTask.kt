// Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage, not served here): only its
// TaskSnapshot, the result of StorageReference.getFile in the Storage stand-in.
package com.google.firebase.storage

class FileDownloadTask private constructor() {

    class TaskSnapshot internal constructor(val totalByteCount: Long)
}
