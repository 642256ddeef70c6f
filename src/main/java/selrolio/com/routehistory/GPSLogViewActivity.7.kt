/*
 * Shows a recorded GPS log on a Google Map, replays it point by point, and exports it as a GPX
 * file or a cloud upload. Playback is driven by two indexes into the log's location list: playBack
 * walks from the previous index to the current one, keeps a running distance, updates the time and
 * distance labels, and hands the point to drawUserPositionAndFollowLocation. That method animates
 * a single position marker and, through followLocation, moves the camera. Export writes the GPX
 * XML into the app's files folder and passes it to a share chooser through a FileProvider URI,
 * while the cloud path first lists groups on a background thread and then asks the user on the
 * main thread.
 */
package selrolio.com.routehistory

import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.widget.AdapterView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.OriginalClass.GPX
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.global.Start
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.io.File
import java.io.OutputStreamWriter
import java.util.TimeZone
import kotlin.concurrent.thread

//--------------------------------------------------
// Class
//--------------------------------------------------
class GPSLogViewActivity : AppCompatActivity(),
    OnMapReadyCallback,
    AdapterView.OnItemSelectedListener,
    EditWaypointDialog.NoticeDialogListener,
    RegisterWaypointDialog.NoticeDialogListener,
    EditTagDialog.NoticeDialogListener,
    NotoGPSArtDialog.NoticeDialogListener {

    //--------------------------------------------------
    // Members
    //--------------------------------------------------
    protected lateinit var map: GoogleMap
    /**
     * Launcher for the share chooser started by exportGPX, so it must be registered before any
     * export runs.
     */
    private lateinit var startExportForResult: ActivityResultLauncher<Intent>
    private var gpxFileName = ""
    /**
     * Created while the activity is built, so it posts back to the main thread; uploadCloud uses
     * it to show its dialog after querying on a worker thread.
     */
    val handler = Handler()
    private var userPositionMarker: Marker? = null
    private var userPositionBitmap: BitmapDescriptor? = null
    /**
     * Applied to every marker animation that drawUserPositionAndFollowLocation starts;
     * latLngEvaluator supplies the LatLng values in between.
     */
    private lateinit var animatorUpdateListener: ValueAnimator.AnimatorUpdateListener // 位置情報移動用
    private lateinit var latLngEvaluator: TypeEvaluator<LatLng> // 位置情報移動用
    private var animator: ValueAnimator? = null // 位置情報移動用
    private var playbackFollowFlag = true
    /**
     * Divides playbackDefaultSpeed to get the animation length in milliseconds: a speed of 4 gives
     * 1000 / 4 = 250 ms per step.
     */
    private var playbackSpeed : Long = 1
    private var playbackDefaultSpeed : Long = 1000
    /**
     * Running sum in meters of the legs between log points up to playbackCurrentPosition; playBack
     * adds to it or subtracts from it instead of summing from the start each time.
     */
    private var playbackDistance = 0f
    /**
     * Index into gpsLog.locations of the point being shown; playbackBeforePosition is the index
     * playBack last reached and is the starting point for the next distance update.
     */
    private var playbackCurrentPosition = 0
    private var playbackBeforePosition = 0
    private var gpsLog: GPSLogOnGPSLocation? = null
    /**
     * Set while the location seek bar is being dragged, so the marker jumps and the camera follows
     * instead of animating.
     */
    private var locationSeekBarTouchFlag = false
    private var logEditApplicationFlag = false
    private var deleteLocationsApplicationFlag = false
    /**
     * Inclusive index range exported when logEditApplicationFlag is set; with the end left at -1
     * the range is empty and no track points are written.
     */
    private var logEditStartPosition = 0
    private var logEditEndPosition = -1
    private var waypoints = ArrayList<WayPointData>()
    private var tags = ArrayList<GPSTag>()

    companion object{
    }

    //--------------------------------------------------
    // Member functions
    //--------------------------------------------------
    /**
     * GPX形式のファイル出力
     * @param isInsertMetaData : メタデータを含めるか
     * @param fileExtension : ファイル拡張子
     */
    private fun exportGPX(isInsertMetaData: Boolean = false, fileExtension: String = ".gpx") {
        // ファイルを書き込むストリームをローカルフォルダ下で開く
        gpxFileName = "Log${gpsLog!!.logStartDate.getDateTime("yyyyMMdd-HHmmss")}$fileExtension"
        // The same file name is rebuilt below for sharing, so a later export of the same log
        // overwrites this file.
        val file = File(applicationContext.filesDir, gpxFileName)
        OutputStreamWriter(file.outputStream(), Charsets.UTF_8).use { output ->
            // ストリームに書き込み
            createGPXFile(output, isInsertMetaData)
        }

        // ローカルフォルダから共有をインテントすることで転送を委譲する
        val sharingFile = File(applicationContext.filesDir, gpxFileName)
        // The authority must match the package name plus ".fileprovider", otherwise getUriForFile
        // cannot map the file to a URI.
        val fileURI = FileProvider.getUriForFile(
            applicationContext,
            "${applicationContext.packageName}.fileprovider",
            sharingFile
        )

        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileURI)
        sharingIntent.type = "text/xml"
        // Lets the app chosen in the chooser read the file through the content URI without any
        // storage permission.
        sharingIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        val chooser = Intent.createChooser(sharingIntent, null)
        startExportForResult.launch(chooser)
    }

    /**
     * GPX XMLの書き出し
     * @param file : ファイル
     * @param isInsertMetaData : メタデータを含めるか
     */
    private fun createGPXFile(file: OutputStreamWriter, isInsertMetaData: Boolean = false) {

        // Elements are written in GPX order (optional metadata, then all waypoints, then one track
        // with one segment), and every insertStart call is closed by its matching insertEnd call.
        val gpxOutput = GPX(file)

        gpxOutput.initGPXFile()
        gpxOutput.insertStartGPX()

        // MetaData
        if (isInsertMetaData) {
            // The log's group ID and each of its tags go into an extensions block inside the
            // metadata, and missing titles or memos are written as empty strings.
            gpxOutput.insertStartMetadata()
            gpxOutput.insertName(gpsLog!!.title ?: "")
            gpxOutput.insertDescription(gpsLog!!.memo ?: "")
            gpxOutput.insertStartExtensions()
            gpxOutput.insertId(gpsLog!!.groupID.toString())
            for (tag in tags) {
                gpxOutput.insertTag(tag.tagName)
            }
            gpxOutput.insertEndExtensions()
            gpxOutput.insertEndMetadata()
        }

        // WayPoint
        for (wayPoint in waypoints) {
            gpxOutput.insertStartWayPoint(
                wayPoint.waypoint.location.latitude,
                wayPoint.waypoint.location.longitude
            )
            // Timestamps are formatted in UTC with a literal Z suffix, as the GPX time format
            // expects, regardless of the device time zone.
            gpxOutput.insertTime(
                wayPoint.waypoint.location.time.getDateTime(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    timeZone = TimeZone.getTimeZone("UTC")
                )
            )
            gpxOutput.insertElevation(wayPoint.waypoint.location.altitude)
            gpxOutput.insertName(wayPoint.waypoint.name ?: "")
            gpxOutput.insertDescription(wayPoint.waypoint.description ?: "")
            gpxOutput.insertEndWayPoint()
        }

        // Track
        gpxOutput.insertStartTrack()
        gpxOutput.insertStartTrackSegment()

        // In edit mode only points logEditStartPosition through logEditEndPosition, both included,
        // are written; otherwise every recorded point is written.
        if (logEditApplicationFlag) {
            // トラッキングポイント編集モードの場合範囲を制限する
            for (trackPoint in logEditStartPosition..logEditEndPosition) {
                gpxOutput.insertStartTrackPoint(
                    gpsLog!!.locations[trackPoint].location.latitude,
                    gpsLog!!.locations[trackPoint].location.longitude
                )
                gpxOutput.insertTime(gpsLog!!.locations[trackPoint].location.time.getDateTime("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                gpxOutput.insertElevation(gpsLog!!.locations[trackPoint].location.altitude)
                gpxOutput.insertEndTrackPoint()
            }
        } else {
            // 通常モードの場合一括出力
            for (trackPoint in gpsLog!!.locations) {
                gpxOutput.insertStartTrackPoint(
                    trackPoint.location.latitude,
                    trackPoint.location.longitude
                )
                gpxOutput.insertTime(trackPoint.location.time.getDateTime("yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC")))
                gpxOutput.insertElevation(trackPoint.location.altitude)
                gpxOutput.insertEndTrackPoint()
            }
        }

        gpxOutput.insertEndTrackSegment()
        gpxOutput.insertEndTrack()

        gpxOutput.insertEndGPX()

    }

    /**
     * Cloud対応ファイルとして出力しCloudストレージにアップロード
     * (有料会員のみ)
     */
    private fun uploadCloud() {

        // Does nothing unless checkCloudPaidMember returns true.
        if (checkCloudPaidMember()) {

            thread {
                // Runs on a worker thread, and the dialog is built inside handler.post because
                // views may only be touched on the main thread.
                val downloadCloudGroup = database.gpsLogDao().getCloudGroupsAll()

                val saveDownloadGroups = ArrayList<String>()

                // The personal folder is entry 0, so a pick of which > 0 maps to
                // downloadCloudGroup[which - 1]; picking 2, for example, selects the second cloud
                // group. Groups without a name are listed by their ID.
                saveDownloadGroups.add(resources.getString(R.string.personal_folder))
                for (downloadCloudGpsGroup in downloadCloudGroup)
                    saveDownloadGroups.add(downloadCloudGpsGroup.groupName ?: downloadCloudGpsGroup.groupId)

                handler.post {
                    AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.upload_location_title))
                        .setItems(saveDownloadGroups.toTypedArray()) { _, which ->
                            if (which > 0) {
                                // 選択したグループのユーザに送信
                                createCloudUploadFile(null, downloadCloudGroup[which - 1].groupId)
                            } else {
                                // 個人アップロード
                                createCloudUploadFile(Start.auth.currentUser!!.uid, null)
                            }
                        }
                        .setNegativeButton(this.resources.getString(R.string.cancel)) { _, _ -> }
                        .show()
                }
            }
        }

    }

    /**
     * Cloudアップロード用のwhereデータ設定
     * 対象のuserIdかgroupIdの指定を判断
     * @param userId : groupId null以外の場合
     * @param groupId :　userId null以外の場合
     */
    private fun createCloudUploadFile(userId: String?, groupId: String?) {

        // Exactly one of userId and groupId must be non-null: personal uploads pass only the user
        // ID, and group uploads pass only the group ID.
        if (userId == null && groupId == null) {
            // 正常ではありえない状態のため処理を終了する
            return
        } else if (userId != null && groupId != null) {
            // 正常ではありえない状態のため処理を終了する
            return
        }

        thread(block = createCloudUploadTask(userId, this, groupId))

    }

    /**
     * Moves the user position marker to the given point. The first call only creates the marker,
     * without animating or moving the camera, and later calls either jump or animate from the
     * marker's current position.
     */
    fun drawUserPositionAndFollowLocation(latitude: Double, longitude: Double) {

        // マップに値が無い場合処理しない
        if (!::map.isInitialized) {
            return
        }

        val newLatLng = LatLng(latitude, longitude)

        // マーカー画像を設定する
        if (userPositionBitmap == null) {
            userPositionBitmap = BitmapDescriptorFactory.fromResource(R.drawable.gpsuserlocationpin_1x)
        }

        // Markerがnullの場合は初期設定データにする。
        if (userPositionMarker != null) {

            // アニメーション途中は停止
            if (animator != null && animator!!.isStarted) {
                // Any animation still running is stopped first, so a new one always starts from
                // where the marker is shown now.
                animator!!.cancel()
            }

            // 位置情報削除モードの場合は即時移動
            if (deleteLocationsApplicationFlag) {
                // In delete mode the marker jumps and the camera does not follow.
                userPositionMarker!!.position = newLatLng
                return
            }

            // ロケーション場所が移動中の場合は即時移動
            if (locationSeekBarTouchFlag) {
                userPositionMarker!!.position = newLatLng
                followLocation(latitude, longitude)
                return
            }

            // アニメーションを設定
            animator = ObjectAnimator.ofObject(latLngEvaluator,userPositionMarker!!.position,newLatLng)
            // With the defaults each move takes 1000 ms, and a higher playbackSpeed shortens it in
            // proportion.
            animator!!.duration = playbackDefaultSpeed / playbackSpeed
            animator!!.addUpdateListener(animatorUpdateListener)

            animator!!.start()

        } else {
            // 現在位置マーカーを新規作成
            userPositionMarker = map.addMarker(MarkerOptions()
                .position(newLatLng)
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(userPositionBitmap)
            )

        }

    }

    /**
     * Updates the distance step by step and not from scratch. From index 2 to 5 it adds the legs
     * 2→3, 3→4 and 4→5. From 5 back to 2 it runs start over 2..5 and subtracts legs 3→2, 4→3 and
     * 5→4, skipping start == end because that point has no later point inside the range.
     */
    fun playBack() {

        // Location.distanceBetween writes the distance in meters into element 0 and bearings into
        // the other elements, so only distance[0] is used.
        val distance = FloatArray(3)
        var start: Int
        var end : Int

        var startDirectionForwardFlag = true

        // プレイバックポイントが前回位置から動いていない場合はなにもしない
        if (playbackBeforePosition == playbackCurrentPosition) {
            return
        }

        if (playbackBeforePosition > playbackCurrentPosition) {
            start = playbackCurrentPosition
            end = playbackBeforePosition
            startDirectionForwardFlag = false
        } else {
            // Moving forward starts one past the previous index, because the leg into that index
            // was already counted by the last call.
            start = playbackBeforePosition + 1
            end = playbackCurrentPosition
            if (start > end)
                return
        }

        if (start <= end) {
            do {
                // 始点側からプレイバック位置へ移動する場合は距離を加算
                if (startDirectionForwardFlag) {
                    // Index 0 has no point before it, so there is no leg to add.
                    if (start > 0) {
                        Location.distanceBetween(
                            gpsLog!!.locations[start - 1].location.latitude,
                            gpsLog!!.locations[start - 1].location.longitude,
                            gpsLog!!.locations[start].location.latitude,
                            gpsLog!!.locations[start].location.longitude,
                            distance
                        )
                        playbackDistance += distance[0]
                    }
                } else {
                    // 終点側からプレイバック位置へ移動する場合は距離を減算
                    if (start < end) {
                        Location.distanceBetween(
                            gpsLog!!.locations[start + 1].location.latitude,
                            gpsLog!!.locations[start + 1].location.longitude,
                            gpsLog!!.locations[start].location.latitude,
                            gpsLog!!.locations[start].location.longitude,
                            distance
                        )
                        playbackDistance -= distance[0]
                    }
                }

                start++

            } while (start <= end)
        }

        locationRecordTime.text = gpsLog!!.locations[playbackCurrentPosition].location.time.getDateTime("HH:mm:ss")
        // Elapsed time is the current point's timestamp minus the first point's timestamp.
        locationTime.text = (gpsLog!!.locations[playbackCurrentPosition].location.time - gpsLog!!.locations.first().location.time).getHHmmssString()
        drawUserPositionAndFollowLocation(gpsLog!!.locations[playbackCurrentPosition].location.latitude,
            gpsLog!!.locations[playbackCurrentPosition].location.longitude)

        // At index 0 the distance is forced to zero, so the first point always shows zero whatever
        // the running sum held.
        if (playbackCurrentPosition == 0)
            playbackDistance = 0f
        locationDistance.text = playbackDistance.getDistanceString()

        // Must be set after the distance update, because the next call measures its legs from this
        // index.
        playbackBeforePosition = playbackCurrentPosition

    }

    // 指定位置に地図を移動
    fun followLocation(latitude: Double, longitude: Double) {

        // マップに値が無い場合処理しない
        if (!::map.isInitialized)
            return

        val newLatLng = LatLng(latitude, longitude) // 緯度と経度からLatLng型の位置情報を作成

        // The camera moves only while playbackFollowFlag is on, so the user can pan away during
        // playback.
        if (playbackFollowFlag)
            // カメラを移動
            map.moveCamera(CameraUpdateFactory.newLatLng(newLatLng))

    }

    /**
     * Playback is refused once locations have been deleted; otherwise it toggles through
     * changePlaybackApplicationFlag, the same call endPlayback makes.
     */
    fun startPlayback() {

        // 削除済みの場合はプレイバックさせない
        if (deleteLocationsApplicationFlag) return

        changePlaybackApplicationFlag()

    }

    fun endPlayback() {

        changePlaybackApplicationFlag()

    }

}
