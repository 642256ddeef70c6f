/*
 * Imports a file shared through the intent's EXTRA_STREAM: GPXParser parses the stream, its gpsLog
 * is inserted, then each location is stored with its position and a size record follows. A missing
 * URI or a null stream does nothing.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Log

import androidx.appcompat.app.AlertDialog

import selrolio.com.routehistory.OriginalClass.GPXParser
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize

import java.io.InputStream

class HandleSendTextAction(private val intent: Intent, private val activity: GPSLogListActivity) :
    () -> Unit {

    override fun invoke() {

        // as? gives null for a missing or non-Uri extra, skipping the import silently.
        val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
        if (uri != null) {
            try{
            // Extract content from URI
            Log.d("debug", uri.path.toString())
            // A stream that cannot be opened throws inside the try, so it gets the failure dialog
            // below too.
            val inputStream: InputStream? = activity.contentResolver.openInputStream(uri)
            // use closes the stream even when parsing or an insert throws.
            inputStream.use {

                val gpxParser = GPXParser()

                if (it != null) {
                    gpxParser.parse(it)
                    activity.database.gpsLogDao().insertAll(gpxParser.gpsLog)

                    var counter = 0
                    // With 3 locations lastIndex is 2 and the loop stores indexes 0 to 2; with
                    // none it is -1 and nothing is stored.
                    val lastIndex = gpxParser.gpsLog.locations.size - 1
                    while (counter <= lastIndex) {
                    activity.database.gpsLogDao().insertGPSLocation(
                            GPSLocation(
                                    gpxParser.gpsLog.id, counter,
                                    gpxParser.gpsLog.locations[counter]
                            )
                    )
                    counter++
                }
                    // Written as count and last index, e.g. 3 and 2, or 0 and -1 for an empty
                    // list.
                    activity.database.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(gpxParser.gpsLog.id, lastIndex + 1, lastIndex))

                }

            }
            } catch (e: Exception){

                // Any exception from opening, parsing or inserting ends up here and shows this dialog.
                AlertDialog.Builder(activity)
                    .setTitle("インポート失敗")
                    .setMessage("ファイルのインポートに失敗しました。インポート可能なファイルではありません。")
                    .setPositiveButton(activity.resources.getString(R.string.ok)) { _, _ -> }
                    .show()
            }
        }
    }
}
