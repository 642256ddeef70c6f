/*
 * Exports the current GPS log as a GPX file in the app's private files directory and offers it
 * through a share chooser as an email attachment, using a FileProvider URI. gpsLog must be set
 * before createAndSendEmail runs, because it is dereferenced with !!. startExportForResult must
 * also be assigned first, or the lateinit access throws.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.util.Log
import android.widget.AdapterView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.functions.getDateTime
import com.google.android.gms.maps.OnMapReadyCallback
import java.io.File
import java.io.OutputStreamWriter

class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback,
    AdapterView.OnItemSelectedListener,
    EditWaypointDialog.NoticeDialogListener,
    RegisterWaypointDialog.NoticeDialogListener,
    EditTagDialog.NoticeDialogListener,
    NotoGPSArtDialog.NoticeDialogListener {

    /**
     * Null until a log is assigned, and createAndSendEmail throws NullPointerException while it is
     * null.
     */
    private var gpsLog: GPSLogOnGPSLocation? = null
    private var gpxFileName = ""
    private lateinit var startExportForResult: ActivityResultLauncher<Intent>

    fun createAndSendEmail(isInsertMetaData:Boolean,body:String,eventId:String){

        // ファイル添付のメール送却

        // GPXファイルの作成
        this.gpxFileName = "Log" + getDateTime(this.gpsLog!!.logStartDate,"yyyyMMdd-HHmmss")+".gpx"
        // The name comes from the log start date, so exporting the same log twice overwrites the
        // same file.
        val file = File(this.applicationContext.filesDir, gpxFileName)
        // use closes the writer even if createGPXFile throws, so the file is complete and flushed
        // before it is shared.
        OutputStreamWriter(file.outputStream(), Charsets.UTF_8).use {
            createGPXFile(it,isInsertMetaData)
        }

        //ほかのアプリに一時的に読み込み許可する
        val path = File(this.applicationContext.filesDir, gpxFileName)
        // The authority must match a FileProvider declared for the package, and the file must lie
        // in one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this.applicationContext, this.applicationContext.packageName + ".fileprovider", path)

        Log.d("debug",uri.toString())


        val emailIntent = Intent().apply {
            action = Intent.ACTION_SEND
            //作成したファイル選択前の画面でのメール送信先と件名
            putExtra(Intent.EXTRA_EMAIL, arrayOf("send@mail.example"))
            // eventId is appended directly to the localized subject with no separator.
            putExtra(Intent.EXTRA_SUBJECT, this@GPSLogViewActivity.resources.getString(R.string.noto_send_subject)+eventId)
            putExtra(Intent.EXTRA_TEXT, body)
            //作成したファイルを添付する
            putExtra(Intent.EXTRA_STREAM, uri)
            //添付ファイルのmimeTypeを指定する
            type = "text/xml"
            // Gives the app the user picks temporary read access to the attachment URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

        // A null title makes the chooser show its default title.
        val chooserIntent = Intent.createChooser(emailIntent, null)
        startExportForResult.launch(chooserIntent)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    companion object {
    }
}
