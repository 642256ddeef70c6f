package selrolio.com.routehistory

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import java.io.File

/**
 * Returns the display name for content URIs and the file's own name for file URIs. Returns null
 * for other schemes or when the query finds no row.
 */
fun uriToFileName(context: Context, uri: Uri): String? {
    var fileName: String? = null
    when (uri.scheme) {
        "content" -> {
            val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0)
                }
            }
        }
        "file" -> {
            val file = File(uri.path!!)
            fileName = file.name
        }
    }
    return fileName
}
