// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.FirebaseStorage, firebase-storage, not served
// here): objects are files under the app's filesDir/firebase-storage-standin/{bucket}/{path}. The bucket is the
// FirebaseApp's storage bucket. Download URLs have the https form
// https://firebasestorage.googleapis.com/v0/b/{bucket}/o/{url-encoded path}?alt=media, which getReferenceFromUrl
// (also gs://{bucket}/{path}) reads back; DownloadUrlConnection.kt serves that URL.
package com.google.firebase.storage

import android.net.Uri
import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(internal val bucket: String) {

    /** The root of the bucket. */
    val reference: StorageReference
        get() = StorageReference(this, "")

    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        val uri = Uri.parse(fullUrl)
        val (urlBucket, path) = when (uri.scheme) {
            "gs" -> Pair(uri.authority ?: "", uri.path ?: "")
            "http", "https" -> {
                val segments = uri.pathSegments
                require(segments.size >= 4 && segments[0] == "v0" && segments[1] == "b" && segments[3] == "o") {
                    "The storage Uri could not be parsed: $fullUrl"
                }
                // pathSegments are decoded, so an object path with '/' comes back whole
                Pair(segments[2], segments.drop(4).joinToString("/"))
            }
            else -> throw IllegalArgumentException("The storage Uri could not be parsed: $fullUrl")
        }
        require(urlBucket == bucket) {
            "The supplied bucketname does not match the storage bucket of the current instance."
        }
        return StorageReference(this, path)
    }

    internal val rootDir: File
        get() = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage-standin/$bucket")

    internal fun fileOf(path: String): File = File(rootDir, path)

    /** The server's part: deletes every object at or under [path]. */
    internal fun serverDeleteTree(path: String) {
        val file = fileOf(StorageReference.normalize(path))
        if (file.exists()) file.deleteRecursively()
    }

    companion object {
        init {
            DownloadUrlConnection.register()
        }

        @Volatile
        private var instance: FirebaseStorage? = null

        @JvmStatic
        fun getInstance(): FirebaseStorage {
            instance?.let { return it }
            synchronized(this) {
                val options = FirebaseApp.getInstance().options
                val bucket = options.storageBucket?.takeIf { it.isNotEmpty() }
                    ?: (options.projectId?.let { "$it.appspot.com" } ?: "local.appspot.com")
                return instance ?: FirebaseStorage(bucket).also { instance = it }
            }
        }
    }
}
