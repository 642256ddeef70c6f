/*
 * Listens for DownloadManager completion broadcasts and reacts only to the one download it was
 * built for, handing the local file to the activity's readLogFile. Broadcasts for other downloads
 * are ignored.
 */
package selrolio.com.routehistory.cloud

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import java.io.File

/**
 * Reads the downloaded log file once the matching download has completed.
 */
class DownloadCompleteReceiver(private val downloadId:Long,
                               private val activity:CloudLogViewActivity,
                               private val localFile:File):BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives null and a broadcast without the extra gives -1, so neither matches
        // unless downloadId is -1.
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        Log.d("debug-cloud", "downloadId:${downloadId} id:${id}")
        if (id != null && id == downloadId) {
            Log.d("debug-cloud", "ファイルのダウンロードが完了しました。")
            // The activity reads localFile, not a location taken from the broadcast.
            activity.readLogFile(Uri.fromFile(localFile))
        }
    }
}
