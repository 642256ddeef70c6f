/*
 * Writes every stored GPS log, with group names and tags, into one CSV file in app-private storage
 * and then offers it through a share chooser. The backup button asks for confirmation, hides both
 * buttons and starts a background thread that writes rows through CSVBackup while posting progress
 * text to the main thread through the shared handler. Each log becomes a header row, a tag row,
 * one row per waypoint, one row per track point read in pages, and an end row. When the chooser
 * returns, the result callback deletes the CSV file.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import selrolio.com.routehistory.OriginalClass.BkupValue
import selrolio.com.routehistory.OriginalClass.BkupValueType
import selrolio.com.routehistory.OriginalClass.CSVBackup
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.FullBackUpVer2
import selrolio.com.routehistory.global.GroupId
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.TimeZone
import kotlin.concurrent.thread

class BackupActivity : AppCompatActivity() {

    lateinit var messageText: TextView
    lateinit var bkupButton: Button
    lateinit var closeButton: Button
    lateinit var database: AppDatabase
    /**
     * Created while the activity is constructed on the main thread, so code posted here runs on
     * the UI thread; the backup thread uses it for every view change.
     */
    val handler = Handler()

    /**
     * Registered during construction, before the activity starts. The callback runs once the
     * chooser closes, whatever its result, so the export exists only until sharing ends.
     */
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        //結果処理
        Log.d("debug", "back share activity")

        // Same file name that fullBackup writes and shares.
        File(applicationContext.filesDir, "RouteHistoryFullBkup.csv").delete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The `!!` throws if getInstance returns null, so the screen cannot open without a
        // database.
        database = AppDatabase.getInstance(applicationContext)!!


        setContentView(R.layout.activity_bkup)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        messageText = findViewById(R.id.message_text)
        messageText.text = resources.getString(R.string.message_bkup_title)
        messageText.movementMethod = ScrollingMovementMethod()

        bkupButton = findViewById(R.id.button_bkup)
        bkupButton.setOnClickListener {
            bkupButton()
        }

        closeButton = findViewById(R.id.button_close)
        closeButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Only the positive button starts the backup. Both buttons are hidden first, so the screen
     * cannot be closed and a second run cannot start while the thread writes. Cancel does nothing.
     */
    private fun bkupButton(){
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.bkup_confirm_title))
            .setMessage(resources.getString(R.string.bkup_confirm_message))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                closeButton.visibility = View.INVISIBLE
                bkupButton.visibility = View.INVISIBLE
                messageText.text = resources.getString(R.string.bkup_in_progress_confirm_message)

                fullBackup()
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { _, _ ->
            }
            .show()
    }


    private fun fullBackup(){

        // The OK button here only dismisses the dialog; the backup thread also dismisses it once
        // writing ends.
        val progressDialog = AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.bkup_in_progress_confirm_title))
            .setMessage(resources.getString(R.string.bkup_in_progress_confirm_message))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
            }.show()

        // Database queries and file writes run on this thread, off the UI thread; every view
        // update below goes through handler.post.
        thread {
            //バックアップ
            val bkup = ArrayList<BkupValue>()

            // FileOutputStream replaces any earlier export. use closes the writer when the block
            // ends or throws, so the file is flushed before it is shared below.
            OutputStreamWriter(
                FileOutputStream(File(applicationContext.filesDir, "RouteHistoryFullBkup.csv")),
                Charsets.UTF_8
            ).use { fileWriter ->
                val writer = CSVBackup(fileWriter)

                // The first row identifies the file: the code name, then the format version.
                bkup.add(BkupValue(BkupValueType.other, Constants.fullBackupCodeName))
                bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackUpVer))

                // bkup is one reused row buffer; it is cleared after each insertRow, otherwise the
                // next row would start with the previous row's values.
                writer.insertRow(bkup)
                bkup.clear()

                //グループ名の書き出し
                bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupGroup))
                // One column per GroupId value, in enum order. The cast throws if a stored group
                // name is missing or not a String.
                GroupId.values().forEach { e ->
                    bkup.add(BkupValue(BkupValueType.text, AppPreferences.get("OriginallyGroupId$e") as String))
                }
                writer.insertRow(bkup)
                bkup.clear()

                //タグ情報の書き出し
                bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupTag))
                database.gpsLogDao().getTagInfoAll().forEach{
                    bkup.add(BkupValue(BkupValueType.text, it.tagName))
                }
                // Not cleared here; the per-log block clears the buffer before building its first
                // row.
                writer.insertRow(bkup)

                //GPSログ・位置情報・ウェイポイント
                val allIdList = database.gpsLogDao().getAllId()

                // Progress counts every id, skipped ones included; with three logs, the second
                // shows "2/3".
                allIdList.forEachIndexed { index, gpsLogId ->
                    handler.post {
                        messageText.text = resources.getString(R.string.bkup_in_progress_confirm_message) + "\n" + resources.getString(
                            R.string.message_progress
                        ) + (index + 1).toString() +
                                "/" + allIdList.size.toString()
                    }

                    //記録中はバックアップしない
                    if(gpsLogId != LocationManagerService.nowRecordingUUID) {
                        // The log being recorded is skipped, and so is an id whose row getById
                        // returns as null. Inside apply, title, memo and groupID come from the
                        // fetched log.
                        database.gpsLogDao().getById(gpsLogId)?.apply {
                            bkup.clear()
                            bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupLogHeader))
                            // A null title or memo is written as empty text.
                            bkup.add(BkupValue(BkupValueType.text, title ?: ""))
                            bkup.add(BkupValue(BkupValueType.text, memo ?: ""))
                            bkup.add(BkupValue(BkupValueType.other, groupID.toString()))

                            writer.insertRow(bkup)
                            bkup.clear()
                            bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupLogTag))
                            // Lists this log's tag names after the marker; a log without tags
                            // gives a row holding only the marker.
                            database.gpsLogDao().getGPSLogTagsByLogId(gpsLogId).forEach { logtag ->
                                bkup.add(BkupValue(BkupValueType.text, logtag.tagName))
                            }

                            writer.insertRow(bkup)

                            //---------------------ウェイポイント------------------------------------------
                            database.gpsLogDao().getWaypointsById(gpsLogId).forEach { wpt ->
                                bkup.clear()
                                bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupWaypoint))
                                bkup.add(BkupValue(BkupValueType.other, wpt.location.latitude.toString()))
                                bkup.add(BkupValue(BkupValueType.other, wpt.location.longitude.toString()))
                                bkup.add(
                                    BkupValue(
                                        BkupValueType.other,getDateTime(wpt.location.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC"))
                                    )
                                )
                                bkup.add(BkupValue(BkupValueType.other, wpt.location.altitude.toString()))
                                bkup.add(BkupValue(BkupValueType.text, wpt.name ?: ""))
                                bkup.add(BkupValue(BkupValueType.text, wpt.description ?: ""))

                                writer.insertRow(bkup)
                            }
                            // Track points are read in pages of Constants.loadLocationDataInterval
                            // rows rather than all at once.
                            val totalLocCount = database.gpsLogDao().getGPSLocationsMaxNoById(gpsLogId)

                            // Integer division, and the loop below runs 0..loopCount inclusive,
                            // giving loopCount + 1 pages. With an interval of 100 and a maximum
                            // number of 249, loopCount is 250 / 100 = 2, so pages at offsets 0,
                            // 100 and 200 are read. A page that finds no rows writes nothing.
                            val loopCount =
                                (totalLocCount + 1) / Constants.loadLocationDataInterval

                            //-----位置情報----------------------------------------
                            if(loopCount >= 0) {
                                for (i in 0..loopCount) {
                                    val locArray =
                                        database.gpsLogDao().getGPSLocationByIdLimitOffset(
                                            gpsLogId,
                                            Constants.loadLocationDataInterval,
                                            Constants.loadLocationDataInterval * i
                                        )

                                    locArray.forEach { loc ->
                                        bkup.clear()
                                        // Track point rows hold marker, latitude, longitude, UTC
                                        // time and altitude, with no name or description columns.
                                        bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupTrackPoint))
                                        bkup.add(BkupValue(BkupValueType.other, loc.latitude.toString()))
                                        bkup.add(BkupValue(BkupValueType.other, loc.longitude.toString()))
                                        bkup.add(
                                            BkupValue(BkupValueType.other, getDateTime(loc.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                                        )
                                        bkup.add(BkupValue(BkupValueType.other, loc.altitude.toString()))
                                        writer.insertRow(bkup)

                                    }

                                }
                            }
                            //---------------記録終了------------------------------------------
                            bkup.clear()
                            // The end row marks where this log's rows stop.
                            bkup.add(BkupValue(BkupValueType.other, FullBackUpVer2.fullBackupLogEnd))
                            writer.insertRow(bkup)
                        }
                    }
                }
            }

            //ファイルシェアリング
            val file = File(applicationContext.filesDir, "RouteHistoryFullBkup.csv")
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // the app declares, otherwise getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".fileprovider", file
            )

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "text/csv"
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            progressDialog.dismiss()

            // Restores the buttons, so another backup can be started after this one finishes.
            handler.post {
                messageText.text = resources.getString(R.string.message_bkup_finish)
                closeButton.visibility = View.VISIBLE
                bkupButton.visibility = View.VISIBLE
            }

            val chooserIntent = Intent.createChooser(shareIntent, null)

            // The chooser gets no title. Its return triggers the startForResult callback, which
            // deletes the file.
            startForResult.launch(chooserIntent)

        }
    }

}
