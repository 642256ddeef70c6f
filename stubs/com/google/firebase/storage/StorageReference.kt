// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served here): an object path in
// the Storage stand-in (see FirebaseStorage.kt); putFile/getFile/downloadUrl/delete work on its file.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import java.io.File

class StorageReference internal constructor(
    internal val storage: FirebaseStorage,
    path: String
) {
    /** The object's path in the bucket, without a leading slash ("" for the root). */
    val path: String = normalize(path)

    /** The last part of the path. */
    val name: String
        get() = path.substringAfterLast('/')

    fun child(pathString: String): StorageReference {
        require(pathString.isNotEmpty()) { "childName cannot be null or empty" }
        return StorageReference(storage, "$path/$pathString")
    }

    /** Copies what [uri] (content:// or file://) holds into this object. */
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = storageTask {
        checkAccess()
        requireObject()
        val resolver = FirebaseApp.getInstance().applicationContext.contentResolver
        val input = resolver.openInputStream(uri) ?: throw StorageException("Could not open $uri", StorageException.ERROR_UNKNOWN)
        val file = storage.fileOf(path)
        file.parentFile?.mkdirs()
        input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
        UploadTask.TaskSnapshot(this, metadataOf(file))
    }

    /** Copies this object into [destinationFile]; fails when there is no such object. */
    fun getFile(destinationFile: File): Task<FileDownloadTask.TaskSnapshot> = storageTask {
        checkAccess()
        val file = existingFile()
        destinationFile.parentFile?.mkdirs()
        file.copyTo(destinationFile, overwrite = true)
        FileDownloadTask.TaskSnapshot(file.length())
    }

    val downloadUrl: Task<Uri>
        get() = storageTask {
            checkAccess()
            existingFile()
            Uri.Builder()
                .scheme("https")
                .authority("firebasestorage.googleapis.com")
                .appendPath("v0").appendPath("b").appendPath(storage.bucket).appendPath("o")
                .appendPath(path)
                .appendQueryParameter("alt", "media")
                .build()
        }

    fun delete(): Task<Void> =
        try {
            checkAccess()
            if (!existingFile().delete()) throw StorageException("Could not delete $path", StorageException.ERROR_UNKNOWN)
            Tasks.forResult<Void>(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    /**
     * Any signed-in user passes and nobody else does; the SDK makes no such check on the client
     * and leaves access to the bucket's security rules on the server.
     */
    private fun checkAccess() {
        if (FirebaseAuth.getInstance().currentUser == null) {
            throw StorageException("User is not authenticated, please authenticate and try again.", StorageException.ERROR_NOT_AUTHENTICATED)
        }
    }

    private fun requireObject() {
        if (path.isEmpty()) throw StorageException("The root of the bucket is not an object", StorageException.ERROR_UNKNOWN)
    }

    private fun existingFile(): File {
        val file = storage.fileOf(path)
        if (path.isEmpty() || !file.isFile) {
            throw StorageException("Object does not exist at location: $path", StorageException.ERROR_OBJECT_NOT_FOUND)
        }
        return file
    }

    private fun metadataOf(file: File) = StorageMetadata(storage.bucket, path, name, file.length(), file.lastModified())

    override fun equals(other: Any?): Boolean =
        other is StorageReference && other.storage === storage && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "gs://${storage.bucket}/$path"

    internal companion object {
        fun normalize(path: String): String = path.split('/').filter { it.isNotEmpty() }.joinToString("/")
    }
}

private inline fun <T> storageTask(block: () -> T): Task<T> =
    try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }
