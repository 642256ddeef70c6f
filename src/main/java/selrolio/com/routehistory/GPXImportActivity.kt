/*
 * Imports routes into AppDatabase from GPX files and from CSV files that hold group names or a
 * full backup. Uris come from another app's share intent in onCreate or from the document picker
 * in onActivityResult and go to handleSendText, handleSendTexts or handleSendCsv; full backups
 * continue in ImportFullBackup. Each handler hides both buttons, parses and inserts on one
 * background thread, and posts text and button changes to the main thread through the shared
 * handler. A finished log is stored as its log row, one indexed location row per point, a size
 * row, then waypoints and tags.
 */
package selrolio.com.routehistory

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import selrolio.com.routehistory.Extension.removeSpaceAndNewLine
import selrolio.com.routehistory.OriginalClass.GPXParser
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLocationsSize
import selrolio.com.routehistory.data.GPSLog
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.LocationData
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.timeTransformation
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.FullBackUpVer1
import selrolio.com.routehistory.global.FullBackUpVer2
import selrolio.com.routehistory.global.GroupId
import com.opencsv.CSVReader
import java.io.File
import java.io.InputStreamReader
import java.util.TimeZone
import java.util.UUID
import kotlin.concurrent.thread

class GPXImportActivity: AppCompatActivity() {
    lateinit var database: AppDatabase
    lateinit var messageText: TextView
    lateinit var closeButton: Button
    lateinit var selectButton: Button
    /**
     * Request code given to the picker and matched in onActivityResult to pick out its result.
     */
    val REQUEST_IMPORT_FILE = 1010
    /**
     * Created with no looper argument, so it binds to the main thread that builds the activity;
     * the background import threads post every view change through it.
     */
    val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forced non-null: a null instance throws here, before any view is set up.
        database = AppDatabase.getInstance(applicationContext)!!
        setContentView(R.layout.activity_gpximport)
        setSupportActionBar(findViewById(R.id.my_toolbar))

        messageText = findViewById(R.id.message_text)
        messageText.text = resources.getString(R.string.message_select_import_file)
        // Lets the message scroll once handleSendTexts has appended more result lines than fit.
        messageText.movementMethod = ScrollingMovementMethod()
        closeButton = findViewById(R.id.button_close)
        closeButton.setOnClickListener { finish() }
        selectButton = findViewById(R.id.button_select)
        selectButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true)
            intent.type = "*/*"
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_IMPORT_FILE)
        }

        // A single shared file is read as CSV only when its MIME type starts with text/csv; any
        // other type, including a missing one, is parsed as GPX.
        if(intent?.action == Intent.ACTION_SEND){
            Log.d("debug",intent.type.toString())
            val type = intent.type
            if (type != null && type.startsWith("text/csv")) {
                Log.d("debug","text/csv")
                // When EXTRA_STREAM is absent or not a Uri, nothing starts and the select prompt
                // stays.
                val uri: Parcelable? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                if(uri is Uri) {
                    handleSendCsv(uri)
                }
            }else {
                val uri: Parcelable? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                if (uri is Uri) {
                    handleSendText(uri)
                }
            }
        }else if(intent?.action == Intent.ACTION_SEND_MULTIPLE){
            Log.d("debug",intent.type.toString())
                // Several shared files are all parsed as GPX, whatever their type.
                val uris: ArrayList<Parcelable>? = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                uris?.let { handleSendTexts(it) }
        }
    }

    private fun handleSendText(uri: Uri) {
        messageText.text = resources.getString(R.string.message_start_import)
        closeButton.visibility = View.INVISIBLE
        selectButton.visibility = View.INVISIBLE
        thread {
            try {
                // use closes the stream even when parsing throws. Failures inside the inner try
                // count as import errors; the outer catch gets only failures around it, such as
                // openInputStream throwing for a missing file.
                contentResolver.openInputStream(uri).use {
                    if (it != null) {
                        var failed = false
                        try {
                            // apply returns the parser after parse and also passes that parser on
                            // as it, so it below is the parser, not the stream.
                            GPXParser().apply {
                                this.parse(it)
                            }.also {
                                // The log row goes in first, then one GPSLocation per point keyed
                                // by log id and index, which keeps point order: three points get
                                // indexes 0, 1 and 2.
                                database.gpsLogDao().insertAll(it.gpsLog)
                                for(i in it.gpsLog.locations.indices){
                                    database.gpsLogDao().insertGPSLocation(GPSLocation(it.gpsLog.id,i,it.gpsLog.locations[i]))
                                }
                                // Stores the point count and the last index, 3 and 2 for three
                                // points; a log with no points gets 0 and -1.
                                database.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(it.gpsLog.id, it.gpsLog.locations.size, it.gpsLog.locations.size - 1))
                                for(waypoint in it.waypoints){
                                    database.gpsLogDao().insertGPSWaypoint(waypoint)
                                }
                                for(tag in it.tags){

                                    // A tag name enters TagInfo only when missing, and the log-tag
                                    // pair only when not yet stored, so importing the same tags
                                    // twice adds no duplicate rows.
                                    if(database.gpsLogDao().getTagInfoByTagName(tag.tagName) == null){
                                        database.gpsLogDao().insertTagInfo(TagInfo(tag.tagName))
                                    }
                                    if(database.gpsLogDao().getGPSTagByLogIdAndTagName(tag.logId,tag.tagName) == null){
                                        database.gpsLogDao().insertGPSTag(tag)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Marks failure so the finally block does not replace the error
                            // message with the finish message.
                            failed = true
                            handler.post {
                                messageText.text = resources.getString(R.string.message_error_import)
                            }
                        } finally {
                            if (!failed) {
                                handler.post {
                                    messageText.text = resources.getString(R.string.message_finish_import)
                                }
                            }
                            // Posts run in order on the main thread, so the buttons return after
                            // the result message in both outcomes.
                            handler.post {
                                closeButton.visibility = View.VISIBLE
                                selectButton.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // A null stream counts as an import error.
                        handler.post {
                            messageText.text = resources.getString(R.string.message_error_import)
                            closeButton.visibility = View.VISIBLE
                            selectButton.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: Exception) {
                handler.post {
                    // Opening the Uri failed, so the file-not-found message is shown instead.
                    messageText.text = resources.getString(R.string.message_error_file_not_found)
                    closeButton.visibility = View.VISIBLE
                    selectButton.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Imports each Uri in turn on one background thread, all parsed as GPX, appending one line per
     * file with its display name and result, then a final finish line.
     */
    private fun handleSendTexts(uris: ArrayList<Parcelable>){
        messageText.text = resources.getString(R.string.message_start_import)
        closeButton.visibility = View.INVISIBLE
        selectButton.visibility = View.INVISIBLE
        thread {
            for(filePointer in uris) {

                // Entries that are not a Uri are skipped and get no line.
                if (filePointer is Uri) {
                    // uriToFileName may return null, which toString turns into the text null in
                    // the result line.
                    var fileName = uriToFileName(applicationContext,filePointer).toString()
                    Log.d("debug", fileName)
                    // Reset for every file, so one failing file neither stops nor marks the
                    // others.
                    var errorflag = false
                    try {
                        contentResolver.openInputStream(filePointer).use {
                            if (it != null) {
                                GPXParser().apply {
                                    this.parse(it)
                                }.also {
                                    database.gpsLogDao().insertAll(it.gpsLog)
                                    for (i in it.gpsLog.locations.indices) {
                                        database.gpsLogDao().insertGPSLocation(GPSLocation(it.gpsLog.id,i,it.gpsLog.locations[i]))
                                    }
                                    database.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(it.gpsLog.id, it.gpsLog.locations.size, it.gpsLog.locations.size - 1))
                                    for (waypoint in it.waypoints) {
                                        database.gpsLogDao().insertGPSWaypoint(waypoint)
                                    }
                                    for (tag in it.tags) {

                                        if (database.gpsLogDao().getTagInfoByTagName(tag.tagName) == null) {
                                            database.gpsLogDao().insertTagInfo(TagInfo(tag.tagName))
                                        }
                                        if (database.gpsLogDao().getGPSTagByLogIdAndTagName(
                                                tag.logId,
                                                tag.tagName
                                            ) == null
                                        ) {
                                            database.gpsLogDao().insertGPSTag(tag)
                                        }
                                    }
                                }
                            } else {
                                // A null stream marks this file as failed.
                                errorflag = true
                            }
                        }
                    }catch(e: Exception){
                        // Any exception from opening, parsing or inserting fails only this file;
                        // the loop goes on with the next.
                        errorflag = true
                    } finally {
                        // Chosen in finally, so each Uri entry reaches exactly one result line
                        // whatever happened.
                        val resultText = if(errorflag) {
                            resources.getString(R.string.message_import_failure)
                        }else{
                            resources.getString(R.string.message_import_success)
                        }
                        handler.post {
                            messageText.text =
                                    messageText.text.toString() + "\n" + fileName + " " + resultText
                                // getLineTop(lineCount) is the bottom of the whole text. When it
                                // passes the view height, the view scrolls by the difference so
                                // the newest line shows. For example, a text bottom of 900 px in a
                                // 600 px view scrolls to 300. The text view's layout exists only after its layout pass.
                                messageText.doOnLayout {
                                    val scrollAmount: Int = messageText.layout.getLineTop(messageText.lineCount) - messageText.height
                                    if (messageText.layout.getLineTop(messageText.lineCount) >= messageText.height) {
                                        messageText.scrollTo(0, scrollAmount)
                                    }
                                }
                        }
                    }

                }
            }
            // Posted after the loop, so it follows every per-file post: the finish line comes
            // last, then the buttons return.
            handler.post {
                messageText.text = messageText.text.toString() + "\n" + resources.getString(R.string.message_finish_import)
                messageText.doOnLayout {
                    val scrollAmount: Int = messageText.layout.getLineTop(messageText.lineCount) - messageText.height
                    if (messageText.layout.getLineTop(messageText.lineCount) >= messageText.height) {
                        messageText.scrollTo(0, scrollAmount)
                    }
                }
                closeButton.visibility = View.VISIBLE
                selectButton.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Reads the first CSV row to choose the import: 26 cells mean a row of group names, a first
     * cell equal to Constants.fullBackupCodeName means a full backup whose version is in the
     * second cell, and anything else is an error.
     */
    private fun handleSendCsv(uri: Uri) {
        messageText.text = resources.getString(R.string.message_start_csv_import)
        closeButton.visibility = View.INVISIBLE
        selectButton.visibility = View.INVISIBLE
        thread {
            try {
                contentResolver.openInputStream(uri).use {
                    it?.let {
                        // InputStreamReader without a charset uses the platform default, UTF-8 on
                        // Android.
                        val reader = CSVReader(InputStreamReader(it))
                        val line = reader.readNext()
                        // A 26-column first row holds the group names; otherwise it may be a full backup header
                        if(line.size == 26) {
                            // Each group takes the cell at its ordinal and is saved under
                            // OriginallyGroupId plus its name; the group with ordinal 2 gets
                            // line[2].
                            for (group in GroupId.values()) {
                                AppPreferences.set("OriginallyGroupId${group.name}", line[group.ordinal])
                            }
                            handler.post {
                                messageText.text =
                                    resources.getString(R.string.message_finish_csv_import)
                            }

                        }else {
                            if(line[0] == Constants.fullBackupCodeName) {
                                handler.post {
                                    messageText.text =
                                        resources.getString(R.string.message_start_fullbackup_import)
                                }
                                // Runs on this same thread and reads the remaining rows from the
                                // same reader, so the header row is not read again; a version cell
                                // that is not a number throws and ends in the outer catch.
                                ImportFullBackup(reader, line[1].toInt())
                                handler.post {
                                    messageText.text =
                                        resources.getString(R.string.message_finish_fullbackup_impor)
                                }
                            }else{
                                handler.post {
                                    messageText.text =
                                        resources.getString(R.string.message_error_csv_import)
                                }
                            }
                        }
                    }
                        ?: handler.post {
                                messageText.text = resources.getString(R.string.message_error_csv_import)
                            }
                }
            } catch (e: Exception) {
                handler.post {
                    messageText.text = resources.getString(R.string.message_error_file_not_found)
                }
            }
                // Outside the try, so the buttons come back after success and after every caught
                // failure.
                handler.post {
                    closeButton.visibility = View.VISIBLE
                    selectButton.visibility = View.VISIBLE
                }

        }
    }

    /**
     * Replays a full backup row by row until readNext returns null, switching on the record kind
     * in cell 0. A header row opens a new log in memory, point and waypoint rows are collected
     * into it, and the end row completes and stores it; such rows while no log is open are
     * dropped. Version 2 also reads tag rows; any other version reads nothing.
     */
    private fun ImportFullBackup(csv:CSVReader, version: Int) {
        if(version == 1) {
            var line = csv.readNext()
            var log: GPSLog? = null
            var waypoints = ArrayList<GPSWaypoint>()
            while (line != null) {
                // Group rows hold the kind in cell 0 and names from cell 1, so with 27 cells each
                // group reads one cell past its ordinal: ordinal 0 reads line[1].
                if (line[0] == FullBackUpVer1.fullBackupGroup) {
                    Log.d("debug", "group" + line.size)
                    if (line.size == 27) {
                        for (group in GroupId.values()) {
                            AppPreferences.set(
                                "OriginallyGroupId${group.name}",
                                line[group.ordinal + 1]
                            )
                            Log.d("debug", "group set")
                        }
                    }
                } else if (line[0] == FullBackUpVer1.fullBackupLogHeader) {
                    // Each imported log gets a fresh id: a random UUID followed by getUnixTime().
                    log = GPSLog(
                        UUID.randomUUID().toString() + getUnixTime(),
                        ArrayList<LocationData>(),
                        0L,
                        0L,
                        0f,
                        1,
                        null,
                        0L,
                        null
                    )
                    // An empty title cell is stored as null, not as an empty string.
                    log.title = if (line[FullBackUpVer1.indexLogHeaderTitle].isEmpty()) {
                        null
                    } else line[FullBackUpVer1.indexLogHeaderTitle]
                    log.memo = line[FullBackUpVer1.indexLogHeaderDesc]
                    // toInt throws on a cell that is not a number, which ends the whole backup
                    // import at handleSendCsv's catch.
                    log.groupID = line[FullBackUpVer1.indexLogHeaderId].toInt()

                } else if (line[0] == FullBackUpVer1.fullBackupWaypoint) {
                    if (log != null) {
                        // The parsed instant is forced non-null, then shifted by the default
                        // zone's offset at that instant: in a zone at UTC+9 it gains 32,400,000
                        // ms.
                        val parsedTime = timeTransformation(line[FullBackUpVer1.indexWaypointTime])
                        val time: Long = parsedTime!!.time + TimeZone.getDefault()
                            .getOffset(parsedTime.time)
                        // Waypoints wait in this list until the end row, where they are written
                        // after their log row.
                        waypoints.add(
                            GPSWaypoint(
                                log.id,
                                UUID.randomUUID().toString() + getUnixTime(),
                                LocationData(
                                    line[FullBackUpVer1.indexWaypointEle].toDouble(),
                                    line[FullBackUpVer1.indexWaypointLat].toDouble(),
                                    line[FullBackUpVer1.indexWaypointLon].toDouble(),
                                    time
                                ),
                                line[FullBackUpVer1.indexWaypointName],
                                line[FullBackUpVer1.indexWaypointDesc]
                            )
                        )

                    }
                } else if (line[0] == FullBackUpVer1.fullBackupTrackPoint) {
                    if (log != null) {
                        val parsedTime = timeTransformation(line[FullBackUpVer1.indexTrackPointTime])
                        val time: Long = parsedTime!!.time + TimeZone.getDefault()
                            .getOffset(parsedTime.time)
                        // The first point adds no distance; each later one adds distanceBetween's
                        // results[0], the meters from the previous point, so legs of 100 m and 50
                        // m total 150. The array has three slots because that call can also fill
                        // in bearings.
                        if (log.locations.size > 0) {
                            val dis = FloatArray(3)
                            Location.distanceBetween(
                                log.locations.last().latitude,
                                log.locations.last().longitude,
                                line[FullBackUpVer1.indexTrackPointLat].toDouble(),
                                line[FullBackUpVer1.indexTrackPointLon].toDouble(),
                                dis
                            )
                            log.distance += dis[0]
                        }
                        log.locations.add(
                            LocationData(
                                line[FullBackUpVer1.indexTrackPointEle].toDouble(),
                                line[FullBackUpVer1.indexTrackPointLat].toDouble(),
                                line[FullBackUpVer1.indexTrackPointLon].toDouble(),
                                time
                            )
                        )
                    }
                } else if (line[0] == FullBackUpVer1.fullBackupLogEnd) {
                    // A log without track points keeps 0 as its start and end.
                    if (log != null) {
                        log.logStartDate = (log.locations.firstOrNull()?.time ?: 0L)
                        log.logEndDate = (log.locations.lastOrNull()?.time ?: 0L)
                        // Duration in ms from first to last point: times of 1,000,000 and
                        // 1,600,000 give 600,000.
                        log.time = log.logEndDate - log.logStartDate
                        // Written in the same order as a GPX import: log row, indexed points, size
                        // row, then the buffered waypoints.
                        database.gpsLogDao().insertAll(log)
                        for (i in log.locations.indices) {
                            database.gpsLogDao()
                                .insertGPSLocation(GPSLocation(log.id, i, log.locations[i]))
                        }
                        database.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(log.id, log.locations.size, log.locations.size - 1))
                        for (waypoint in waypoints) {
                            database.gpsLogDao().insertGPSWaypoint(waypoint)
                        }
                        // Clearing the list and closing the log keeps later rows out of this log
                        // until the next header row.
                        waypoints.clear()
                        log = null
                    }
                }

                line = csv.readNext()
            }
        }else if(version == 2){
            var line = csv.readNext()
            var log: GPSLog? = null
            var waypoints = ArrayList<GPSWaypoint>()
            while (line != null) {
                if (line[0] == FullBackUpVer2.fullBackupGroup) {
                    Log.d("debug", "group" + line.size)
                    if (line.size == 27) {
                        for (group in GroupId.values()) {
                            AppPreferences.set(
                                "OriginallyGroupId${group.name}",
                                line[group.ordinal + 1]
                            )
                            Log.d("debug", "group set")
                        }
                    }
                }else if (line[0] == FullBackUpVer2.fullBackupTag){
                    Log.d("debug", "fullbackup import tag")
                    // Cells from 1 on are tag names; each is stripped of spaces and newlines and
                    // added to TagInfo if missing, without linking it to any log.
                    for(i in 1 until line.size) {
                        val tag = removeSpaceAndNewLine(line[i])
                        if (database.gpsLogDao().getTagInfoByTagName(tag) == null) {
                            database.gpsLogDao().insertTagInfo(TagInfo(tag))
                        }
                    }
                } else if (line[0] == FullBackUpVer2.fullBackupLogHeader) {
                    log = GPSLog(
                        UUID.randomUUID().toString() + getUnixTime(),
                        ArrayList<LocationData>(),
                        0L,
                        0L,
                        0f,
                        1,
                        null,
                        0L,
                        null
                    )
                    log.title = if (line[FullBackUpVer2.indexLogHeaderTitle].isEmpty()) {
                        null
                    } else line[FullBackUpVer2.indexLogHeaderTitle]
                    log.memo = line[FullBackUpVer2.indexLogHeaderDesc]
                    log.groupID = line[FullBackUpVer2.indexLogHeaderId].toInt()

                }else if (line[0] == FullBackUpVer2.fullBackupLogTag){

                    // Each tag is ensured in TagInfo and, when a log is open, linked to that log's
                    // id with getUnixTime() as the third value unless the pair already exists.
                    for(i in 1 until line.size) {
                        val tag = removeSpaceAndNewLine(line[i])
                        if (database.gpsLogDao().getTagInfoByTagName(tag) == null) {
                            database.gpsLogDao().insertTagInfo(TagInfo(tag))
                        }
                        if(log!= null) {
                            if (database.gpsLogDao()
                                    .getGPSTagByLogIdAndTagName(log.id, tag) == null
                            ) {
                                database.gpsLogDao().insertGPSTag(
                                    GPSTag(
                                        log.id,
                                        tag,
                                        getUnixTime()
                                    )
                                )
                            }
                        }
                    }
                }
                else if (line[0] == FullBackUpVer2.fullBackupWaypoint) {
                    if (log != null) {
                        val parsedTime = timeTransformation(line[FullBackUpVer2.indexWaypointTime])
                        val time: Long = parsedTime!!.time + TimeZone.getDefault()
                            .getOffset(parsedTime.time)
                        waypoints.add(
                            GPSWaypoint(
                                log.id,
                                UUID.randomUUID().toString() + getUnixTime(),
                                LocationData(
                                    line[FullBackUpVer2.indexWaypointEle].toDouble(),
                                    line[FullBackUpVer2.indexWaypointLat].toDouble(),
                                    line[FullBackUpVer2.indexWaypointLon].toDouble(),
                                    time
                                ),
                                line[FullBackUpVer2.indexWaypointName],
                                line[FullBackUpVer2.indexWaypointDesc]
                            )
                        )

                    }
                } else if (line[0] == FullBackUpVer2.fullBackupTrackPoint) {
                    if (log != null) {
                        val parsedTime = timeTransformation(line[FullBackUpVer2.indexTrackPointTime])
                        val time: Long = parsedTime!!.time + TimeZone.getDefault()
                            .getOffset(parsedTime.time)
                        if (log.locations.size > 0) {
                            val dis = FloatArray(3)
                            Location.distanceBetween(
                                log.locations.last().latitude,
                                log.locations.last().longitude,
                                line[FullBackUpVer2.indexTrackPointLat].toDouble(),
                                line[FullBackUpVer2.indexTrackPointLon].toDouble(),
                                dis
                            )
                            log.distance += dis[0]
                        }
                        log.locations.add(
                            LocationData(
                                line[FullBackUpVer2.indexTrackPointEle].toDouble(),
                                line[FullBackUpVer2.indexTrackPointLat].toDouble(),
                                line[FullBackUpVer2.indexTrackPointLon].toDouble(),
                                time
                            )
                        )
                    }
                } else if (line[0] == FullBackUpVer2.fullBackupLogEnd) {
                    // Same completion as version 1; tags were linked as their rows were read, so
                    // none are written here.
                    if (log != null) {
                        log.logStartDate = (log.locations.firstOrNull()?.time ?: 0L)
                        log.logEndDate = (log.locations.lastOrNull()?.time ?: 0L)
                        log.time = log.logEndDate - log.logStartDate
                        database.gpsLogDao().insertAll(log)
                        for (i in log.locations.indices) {
                            database.gpsLogDao()
                                .insertGPSLocation(GPSLocation(log.id, i, log.locations[i]))
                        }
                        database.gpsLogDao().insertGPSLocationsSize(GPSLocationsSize(log.id, log.locations.size, log.locations.size - 1))
                        for (waypoint in waypoints) {
                            database.gpsLogDao().insertGPSWaypoint(waypoint)
                        }
                        waypoints.clear()
                        log = null
                    }
                }

                line = csv.readNext()
            }
        }
    }

    /**
     * Only the request code and the returned data decide what happens; with no data nothing is
     * imported.
     */
    @Suppress("DEPRECATED_IDENTITY_EQUALS")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("debug",requestCode.toString() + " " + resultCode.toString())
        if (requestCode == REQUEST_IMPORT_FILE) {
            if (data != null) {
                // A single choice comes back in data.data.
                val file = data.data
                if(file != null) {
                    Log.d("debug","single")
                    // The display name decides the path: a name ending in .csv goes to CSV import,
                    // any other name to GPX.
                    if(uriToFileName(applicationContext,file).toString().endsWith(".csv")){
                        handleSendCsv(file)
                    }else {
                        handleSendText(file)
                    }
                }
                // Several choices come back in clipData; every one goes to handleSendTexts and is
                // parsed as GPX.
                val fileList = data.clipData
                if(fileList != null) {
                    Log.d("debug","MULTIPLE")
                    val count = fileList.itemCount
                    var fileArrayList = ArrayList<Parcelable>()
                    for (i in 0 until count) {
                        fileArrayList.add(fileList.getItemAt(i).uri)
                    }
                    handleSendTexts(fileArrayList)
                }
            }

        }
    }
}

/**
 * Returns the display name of a content Uri, read from the first row of a DISPLAY_NAME query, or
 * the last path segment of a file Uri; other schemes, a null cursor or an empty result give null.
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
            // A file Uri without a path throws at the !!.
            val file = File(uri.path!!)
            fileName = file.name
        }
    }
    return fileName
}
