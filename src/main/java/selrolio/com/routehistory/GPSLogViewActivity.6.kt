/*
 * Shows one stored GPS log on a Google map with start and goal pins and an altitude line chart,
 * and offers menus that reopen the logger, share, export or upload it. The log sits in gpsLog.
 * setStartGoalMarker places pins from either the whole log or the edit range, setLineChart builds
 * the chart once, and setShare sends each menu choice to its handler. shareSNS snapshots the map,
 * writes it as a JPEG through bitmapToUri and sends it with a summary text. The flags for log
 * editing, playback and point deletion are shared state that block menus or change which values
 * are shown.
 */
package selrolio.com.routehistory

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.initGPSLog
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.functions.getMeterFeet
import selrolio.com.routehistory.functions.getMeterToFeet
import selrolio.com.routehistory.global.AppPreferences
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Also listens to the group spinner and to four dialog types, so the activity itself is passed
 * wherever those listeners are needed.
 */
class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback,
    AdapterView.OnItemSelectedListener, EditWaypointDialog.NoticeDialogListener,
    RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener,
    NotoGPSArtDialog.NoticeDialogListener {
    /**
     * Assigned after the map is ready, so setStartGoalMarker and shareSNS check isInitialized and
     * do nothing until then.
     */
    protected lateinit var map: GoogleMap
    /**
     * Nullable, but onItemSelected and several branches use !!, so those paths assume a log has
     * already been loaded.
     */
    var gpsLog: GPSLogOnGPSLocation? = null
    /**
     * Both setLineChart and setShare need this set; a non-null gpsLog alone is not enough.
     */
    private var isGpsLogLoad = false

    /**
     * The sentinels lie outside any valid latitude or longitude, so the first point passed to
     * setLatLngMinMax replaces all four values.
     */
    private var minLatitude = 9999.0
    private var minLongitude = 9999.0
    private var maxLatitude = -9999.0
    private var maxLongitude = -9999.0

    /**
     * Kept so later calls move the existing pins instead of adding new ones.
     */
    private var startMarker: Marker? = null
    private var goalMarker: Marker? = null
    /**
     * Set before the logger screen is launched so a second tap on the menu cannot start it twice.
     */
    private var isChangeActivity = false
    /**
     * Built lazily from vector drawables on first use and reused after that.
     */
    private var startImage: BitmapDescriptor? = null
    private var goalImage: BitmapDescriptor? = null

    // ログ編集
    private var logEditApplicationFlag = false
    /**
     * Index range into gpsLog.locations used while log editing is active. The end value of -1 is
     * not a valid index, so it must be set before logEditApplicationFlag becomes true.
     */
    private var logEditStartPosition: Int = 0
    private var logEditEndPosition: Int = -1

    private var playbackApplicationFlag = false
    private var deleteLocationsApplicationFlag = false
    /**
     * While true, up navigation is refused so the activity stays open.
     */
    private var isNowDeleteLocationsSave = false

    /**
     * Used to post playbackTimer, which onDestroy removes.
     */
    private val handler = Handler()
    /**
     * Distance and time of the edited range. shareSNS uses them in place of the log totals while
     * log editing is active.
     */
    var distance: Float = 0.0f
    var time: Long = 0

    internal fun setStartGoalMarker() {
        if (!this::map.isInitialized) {
            return
        }
        // This guard makes first(), last() and the indexed reads below safe from an empty list.
        if (gpsLog == null || gpsLog !!.locations.size == 0) {
            return
        }

        // スタート、ゴールマーカー
        if (startImage == null) {
            // The map API takes a bitmap, so the vector drawable is rasterised first. The !! makes
            // a missing drawable throw.
            val vectorResource =
                ContextCompat.getDrawable(applicationContext, R.drawable.ic_startpin)
            val bitmap = vectorResource?.toBitmap()
            startImage = BitmapDescriptorFactory.fromBitmap(bitmap!!)
        }
        if (goalImage == null) {
            val vectorResource =
                ContextCompat.getDrawable(applicationContext, R.drawable.ic_goalpin)
            val bitmap = vectorResource?.toBitmap()
            goalImage = BitmapDescriptorFactory.fromBitmap(bitmap!!)
        }
        val start: LatLng
        val goal: LatLng
        // With edit positions 10 and 50 in a 100-point log, the start pin goes on point 10 and the
        // goal pin on point 50 rather than on points 0 and 99.
        if (logEditApplicationFlag) {
            // ログ編集の時のスタートゴール位置
            start = LatLng(
                gpsLog !!.locations[logEditStartPosition].location.latitude,
                gpsLog !!.locations[logEditStartPosition].location.longitude
            )
            goal = LatLng(
                gpsLog !!.locations[logEditEndPosition].location.latitude,
                gpsLog !!.locations[logEditEndPosition].location.longitude
            )
        } else {
            start = LatLng(
                gpsLog !!.locations.first().location.latitude,
                gpsLog !!.locations.first().location.longitude
            )
            goal = LatLng(
                gpsLog !!.locations.last().location.latitude,
                gpsLog !!.locations.last().location.longitude
            )
        }
        // Moving an existing marker keeps repeated calls from stacking duplicate pins on the map.
        val startLocation = startMarker
        if (startLocation != null) {
            startMarker !!.position = start
        } else {
            startMarker = map.addMarker(
                MarkerOptions().position(start).flat(true).anchor(0.5f, 0.5f).icon(
                    startImage
                )
            )
        }
        val endLocation = goalMarker
        if (endLocation != null) {
            goalMarker !!.position = goal
        } else {
            goalMarker = map.addMarker(
                MarkerOptions().position(goal).flat(true).anchor(0.5f, 0.5f).icon(goalImage)
            )
        }

    }

    /**
     * Each bound is checked on its own. The first point therefore sets both min and max, for
     * example (35.6, 139.7) gives min = max on both axes.
     */
    private fun setLatLngMinMax(lat: Double, lng: Double) {
        if (minLatitude > lat) {
            minLatitude = lat
        }
        if (maxLatitude < lat) {
            maxLatitude = lat
        }
        if (minLongitude > lng) {
            minLongitude = lng
        }
        if (maxLongitude < lng) {
            maxLongitude = lng
        }
    }

    private fun setLineChart() {
        // The isEmpty check means the data is built only once. Later calls only redraw.
        if (gpsLog != null && isGpsLogLoad && lineChart.isEmpty) {

            // 標高グラフ作成
            val entries: MutableList<Entry> = mutableListOf()
            // X values are 1-based point indexes, not time or distance. Three points give x = 1,
            // 2, 3.
            var count = 1f
            for (location in gpsLog !!.locations) {
                var altitude =
                    location.location.altitude.toFloat()

                // Read once per point, and the cast throws if the stored value is not an Int. A
                // value of 1 switches the altitudes to feet, matching the unit in the legend
                // label.
                val value = AppPreferences.get(AppPreferences.AppPreferenceKeys.KmMi.name) as Int
                if (value == 1) {
                    // フィート計算
                    altitude = getMeterToFeet(altitude)
                }
                entries.add(Entry(count, altitude))
                count ++
            }
            // The route colour is stored as three separate int components, each passed to
            // Color.rgb, which expects 0–255.
            val redColor = AppPreferences.get("RouteRedColor") as Int
            val greenColor = AppPreferences.get("RouteGreenColor") as Int
            val blueColor = AppPreferences.get("RouteBlueColor") as Int

            val lineDataSets: MutableList<ILineDataSet> = mutableListOf()
            val line1 = LineDataSet(
                entries,
                resources.getString(R.string.altitude) + " (" + getMeterFeet() + ")"
            )
            line1.color = Color.rgb(redColor, greenColor, blueColor)
            line1.setDrawCircles(false)
            // Curves smooth the line between samples, so drawn values between points are
            // interpolated, not measured.
            line1.mode = LineDataSet.Mode.CUBIC_BEZIER // 曲線補間
            // ベジェ曲線で補完
            lineDataSets.add(line1)
            val data = LineData(lineDataSets)
            lineChart.data = data

            lineChart.legend.form = Legend.LegendForm.LINE
            lineChart.legend.textColor =
                ContextCompat.getColor(this, R.color.textColorPrimary)

            lineChart.description.isEnabled = false // これはいらない
            lineChart.xAxis.isEnabled = false // たてのグリッド
            lineChart.axisLeft.isEnabled = false // これはいらない
            lineChart.isScaleXEnabled = false // 拡大縮小禁止
            lineChart.isScaleYEnabled = false
            lineChart.isHighlightPerDragEnabled = false // ドラッグでノイズ
            lineChart.isHighlightPerTapEnabled = false // タッチでノイズ

            lineChart.axisRight.textColor =
                ContextCompat.getColor(this, R.color.textColorPrimary)
        }
        // Runs even when nothing was rebuilt, so the chart still redraws.
        lineChart.invalidate()
    }

    // ----- ----- UI ----- -----

    override fun onDestroy() {
        // Drops any pending playbackTimer run so it cannot fire after the activity is gone.
        handler.removeCallbacks(playbackTimer)
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch anywhere hides the keyboard and moves focus to logDetail. It still passes
        // the event to super so views get the touch as usual.
        inputMethodManager.hideSoftInputFromWindow(
            logDetail.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        logDetail.requestFocus()
        return super.dispatchTouchEvent(ev)
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // グループ設定を更新
        if (gpsLog !!.groupID != position + 1) {
            gpsLog !!.groupID = position + 1
            thread {
                database.gpsLogDao().update(initGPSLog(gpsLog!!))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false while a deletion is being saved keeps the activity from closing partway
        // through.
        if (isNowDeleteLocationsSave) {
            return false
        }
        finish()
        return super.onSupportNavigateUp()
    }

    /* ログへの追加、または過去ログのトレースでロガー画面を開く */
    private fun setAdd() {
        // Adding or tracing is not offered while point deletion is active.
        if (deleteLocationsApplicationFlag) {
            return
        }
        val itemsStr = arrayOf(
            resources.getString(R.string.add_to_log),
            resources.getString(R.string.log_trace)
        )
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.share_dialog_title))
            .setItems(itemsStr) { _, which ->
                val buffer = itemsStr[which]
                // Compares the chosen label to the resource text to pick the branch. Both branches
                // stop playback and log editing before leaving.
                if (buffer == resources.getString(R.string.add_to_log)) {
                    if (! isChangeActivity) {
                        isChangeActivity = true
                        if (playbackApplicationFlag) {
                            endPlayback()
                        }
                        if (logEditApplicationFlag) {
                            endLogEdit()
                        }
                        val addIntent =
                            Intent(applicationContext, GPSLoggerActivity::class.java)
                        // The extra key tells the logger to append to this log. The trace branch
                        // below sends the same id under a different key. Both use request code
                        // 1250.
                        addIntent.putExtra(
                            "selrolio.com.routehistory.addlogid",
                            gpsLog?.id
                        ) // ログデータid(追加ログではなく)
                        activity.startActivityForResult(addIntent, 1250) // ロガー画面へ
                    }
                } else if (buffer == resources.getString(R.string.log_trace)) {
                    if (! isChangeActivity) {
                        isChangeActivity = true
                        if (playbackApplicationFlag) {
                            endPlayback()
                        }
                        if (logEditApplicationFlag) {
                            endLogEdit()
                        }
                        val addIntent =
                            Intent(applicationContext, GPSLoggerActivity::class.java)
                        addIntent.putExtra(
                            "selrolio.com.routehistory.oldlogid",
                            gpsLog?.id
                        ) // ログデータid(過去のログを再描画)
                        activity.startActivityForResult(addIntent, 1250) // ロガー画面へ
                    }
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .show()
    }

    private fun setShare() {
        // Sharing needs a fully loaded log and is not offered during point deletion.
        if (gpsLog == null || ! isGpsLogLoad || deleteLocationsApplicationFlag) {
            return
        }
        val listStr = arrayListOf(
            resources.getString(R.string.sns_share),
            resources.getString(R.string.gpx_export),
            resources.getString(R.string.gpx_export_myapp)
        )
        // The cloud item appears only for paid members, which shifts later positions. The handler
        // therefore matches label strings instead of indexes.
        if (checkCloudPaidMember()) {
            listStr.add(resources.getString(R.string.upload_to_cloud))
        }
        listStr.add(resources.getString(R.string.noto_share))
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.share_dialog_title))
            .setItems(listStr.toTypedArray()) { _, which ->
                val buffer = listStr[which]
                if (buffer == resources.getString(R.string.sns_share)) {
                    shareSNS()
                } else if (buffer == resources.getString(R.string.gpx_export)) {
                    // 保存タイプ
                    val extStr = arrayOf("GPX", "XML")
                    // Both file formats go to exportGPX and differ only by the file extension
                    // passed.
                    AlertDialog.Builder(activity)
                        .setTitle(resources.getString(R.string.select_file_format))
                        .setItems(extStr) { _, select ->
                            if (extStr[select] == "GPX") {
                                exportGPX(fileExtension = ".gpx")
                            } else if (extStr[select] == "XML") {
                                exportGPX(fileExtension = ".xml")
                            }
                        }
                        .setNegativeButton(activity.resources.getString(R.string.cancel)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .show()
                } else if (buffer == resources.getString(R.string.gpx_export_myapp)) {
                    // 保存タイプ
                    val extStr = arrayOf("GPX", "XML")
                    AlertDialog.Builder(activity)
                        .setTitle(resources.getString(R.string.select_file_format))
                        .setItems(extStr) { _, select ->
                            if (extStr[select] == "GPX") {
                                // The leading true chooses the gpx_export_myapp variant of the
                                // export.
                                exportGPX(true, ".gpx")
                            } else if (extStr[select] == "XML") {
                                exportGPX(true, ".xml")
                            }
                        }
                        .setNegativeButton(activity.resources.getString(R.string.cancel)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .show()
                } else if (buffer == resources.getString(R.string.upload_to_cloud)) {
                    uploadCloud()
                } else if (buffer == resources.getString(R.string.noto_share)) {
                    exportFileToEmail()
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .show()
    }

    private fun shareSNS() {
        // The snapshot is delivered in a callback. The bitmap may be null, and then no image
        // stream is attached.
        if (this::map.isInitialized) {
            val activity = this
            map.snapshot { bitmap ->
                var shareStr: String = if (gpsLog != null) {
                    // In edit mode the text uses the range start time and the distance and time
                    // fields. Otherwise it uses the totals stored in the log.
                    if (logEditApplicationFlag) {
                        // ログ編集の時だけ計算
                        resources.getString(R.string.share_date_time) +
                                getDateTime(gpsLog!!.locations[logEditStartPosition].location.time) +
                                resources.getString(R.string.share_time) +
                                getHHmmssString(time) +
                                resources.getString(R.string.share_distance) +
                                getDistanceString(distance)
                    } else {
                        resources.getString(R.string.share_date_time) +
                                getDateTime(gpsLog!!.logStartDate) +
                                resources.getString(R.string.share_time) +
                                getHHmmssString(gpsLog!!.time) +
                                resources.getString(R.string.share_distance) +
                                getDistanceString(gpsLog!!.distance)
                    }
                } else {
                    ""
                }
                // The hash tag is appended even when the summary is empty.
                shareStr += resources.getString(R.string.hash_tag)

                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT,
                        shareStr
                    )
                    putExtra(
                        Intent.EXTRA_STREAM,
                        bitmap?.let { it1 -> bitmapToUri(it1) }
                    )
                    // A wildcard type because the intent carries both text and an image.
                    type = "*/*"
                }
                // The chooser is started with request code 1500.
                activity.startActivityForResult(
                    Intent.createChooser(shareIntent, null),
                    1500
                )
            }
        }
    }

    /**
     * Each share overwrites the same share.jpg in internal storage at full JPEG quality.
     * FileProvider can build the URI only if a provider with the packageName + ".fileprovider"
     * authority covering filesDir is declared.
     */
    private fun bitmapToUri(bmp: Bitmap): Uri {
        val directory = applicationContext.filesDir
        val imagePath = File(directory, "share.jpg")
        val out = FileOutputStream(imagePath)
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.close()
        return FileProvider.getUriForFile(
            applicationContext,
            applicationContext.packageName + ".fileprovider",
            imagePath
        )
    }
}
