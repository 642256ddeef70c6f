/*
 * Shows a recorded GPS log on a Google Map as a route line, and toggles between a single solid
 * line and speed-colored segments. setupMap runs once the log is loaded. It draws the route, then
 * waypoints, the camera and start/goal markers. setPolylineNew2 is the drawing path for both
 * modes: the solid line can cover the whole log or only the edit range, while the segments are
 * built on a worker thread and added through handler on the main thread. Both paths widen the
 * min/max latitude/longitude box that setMapCamera fits, and nothing is drawn until isGpsLogLoad
 * is true and map is initialized.
 */
package selrolio.com.routehistory

import android.graphics.Color
import android.location.Location
import android.os.Handler
import android.util.Log
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.functions.getSpeedLineColor
import selrolio.com.routehistory.global.AppPreferences
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.ceil

class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener
    , EditWaypointDialog.NoticeDialogListener, RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener, NotoGPSArtDialog.NoticeDialogListener {

    companion object

    /**
     * GPSLog
     */
    var gpsLog: GPSLogOnGPSLocation? = null
    // Gate for setupMap and setPolylineNew2; while false both return without drawing.
    private var isGpsLogLoad = false
    // Set on the main thread only after every segment has been added, so later calls just re-show
    // the existing segments instead of building them again.
    var isGpsLogSpeedLineLoad = false
    // Inclusive index range into gpsLog.locations that the solid line covers in edit mode.
    private var logEditStartPosition = 0
    private var logEditEndPosition = -1

    /**
     * MAP
     */
    protected lateinit var map: GoogleMap
    // Solid route line; it is removed and recreated on every redraw so lines never stack.
    private var polyline: Polyline? = null
    // Speed-colored segments; switching to the solid line hides them rather than removing them.
    var polylines = ArrayList<Polyline>()


    /**
     * LatLng
     */
    private var minLatitude = 9999.0
    private var maxLatitude = -9999.0
    private var minLongitude = 9999.0
    private var maxLongitude = -9999.0

    /**
     * Util
     */
   private var boundsPadding = 150
    // Edit mode: forces the solid line over the edit range and fills the edit labels.
    private var logEditApplicationFlag = false
    lateinit var logEditStart: TextView
    lateinit var logEditEnd: TextView
    // Meters between consecutive points of the edit range, from Location.distanceBetween.
    private var distance = 0F
    // Milliseconds between the edit range's end and start fixes.
    var time = 0L
    // Created on the activity's thread, so posted blocks run there; map calls from the worker go
    // through it.
    val handler = Handler()
    // Once assigned, later speed-mode calls return early instead of starting a second worker.
    var threadSetPolyline: Thread? = null

    private fun setupMap() {
        gpsLog?.let { gpsLog ->
            if (isGpsLogLoad) {
                if (gpsLog.locations.size == 0) return // 位置情報が空だったら何もしない
                setPolylineNew2()
                setWaypoint()
                // In speed mode polyline may be null; the worker posts its own camera update after
                // adding the segments.
                polyline?.let { _ ->
                    setMapCamera()
                }// ポリラインがセットされている場合のみ
                setStartGoalMarker()
            }
        }
    }
    /**
     * @brief 速度による線の色の変更をする
     */
    fun changeLineSpeedColor() {
        // Flips the stored flag, and the redraw then picks the matching mode.
        AppPreferences.set("LineSpeedColor", !(AppPreferences.get("LineSpeedColor") as Boolean))
        setPolylineNew2()
    }

    internal fun setPolylineNew2() {
        if (isGpsLogLoad == false) return // 位置情報飲み読み込み後に行う
        if(!this::map.isInitialized) return
        val locationSize = gpsLog?.locations?.size ?: 0
        if (locationSize == 0) return // 速度による色付けは速度を取得してからする
        val alpha = AppPreferences.get("RouteAlphaColor") as Int
        val width = AppPreferences.get("RouteWidth") as Float
        // Drops the previous solid line before either mode draws.
        polyline?.let { it.remove() }

        // 速度での色付け on/off の場合、表示色の切り替えをボタン内で変える
        if( AppPreferences.get("LineSpeedColor") as Boolean){
            // Full opacity marks speed coloring as on; half opacity marks it as off.
            lineChangeButton.alpha = 1.0f
        }else{
            lineChangeButton.alpha = 0.5f
        }

        // Edit mode always uses the solid line, even when speed coloring is on.
        if(AppPreferences.get("LineSpeedColor") as Boolean && !logEditApplicationFlag){

            // スレッドマルチプル対策
            if(isGpsLogSpeedLineLoad){
                // 描画してあるポリゴンを再描画
                polylines.forEach { polyLine ->
                    polyLine.isVisible = true
                }
                return
            }
            if(threadSetPolyline != null) return // ぽりらいんが作成中の場合何もせずに終了
            threadSetPolyline = thread {
                val result = FloatArray(3)
                var latLng: LatLng
                val locations = gpsLog!!.locations
                // 位置情報を最大1000本程度の線に分けて速度を求める
                val size: Int =(ceil(locations.size / 1000.0)).toInt()
                val tempLatLngList: ArrayList<LatLng> = arrayListOf()
                val listSpeedLocation: ArrayList<Float> = arrayListOf()
                val polylineOptions: ArrayList<PolylineOptions> = arrayListOf()
                var preTime: Long = gpsLog!!.locations.first().location.time
                var time: Long = 0
                var preSpeed: Float = 0F
                var speed: Float
                var sum = 0f
                var maxSpeed = 0f

                for (i in 0 until gpsLog!!.locations.size) {
                    latLng = LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude)
                    tempLatLngList.add(latLng)
                    setLatLngMinMax(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude)
                    if (i > 0) {
                        Location.distanceBetween(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude, gpsLog!!.locations[i - 1].location.latitude, gpsLog!!.locations[i - 1].location.longitude, result)
                        sum += result[0]
                        // A segment also closes at the last index, so the remaining points are
                        // never dropped.
                        if (( i + 1 ) % size == 0 || i == gpsLog!!.locations.size - 1) {
                            time = (gpsLog!!.locations[i].location.time - preTime) / 1000
                            // Elapsed seconds of zero become 1 so the division below always has a
                            // divisor.
                            time = if (time == 0L) 1L else time
                            // Meters per second; multiplying by 3600 gives meters per hour, e.g.
                            // 50 m in 10 s is 5 m/s, which becomes 18000.
                            speed = sum / time
                            // 時速に換算
                            val speedPerHour = speed * 3600
                            // 急な速度変化の区間は最高速度に含めない
                            maxSpeed = (if (abs(((speed -preSpeed) /time)) <= 5) kotlin.math.max(maxSpeed, speedPerHour) else maxSpeed)
                            // maxSpeed only counts segments whose speed changed by at most 5 per
                            // second of elapsed time versus the previous segment, so sudden jumps
                            // do not set the scale.
                            preSpeed = speed
                            listSpeedLocation.add (
                                speedPerHour
                            )
                            polylineOptions.add (
                                PolylineOptions().width(width).geodesic(false).addAll(tempLatLngList)
                            )
                            tempLatLngList.clear()
                            // The closing point starts the next segment, so adjacent segments
                            // share an endpoint and leave no gap.
                            tempLatLngList.add(latLng)
                            preTime = gpsLog!!.locations[i].location.time
                            sum = 0f
                        }

                    }
                }
                    for (i in 0 until polylineOptions.size) {
                        // Color comes from the percentage of the maximum, e.g. 9000 against a max
                        // of 18000 gives 50.
                        polylineOptions[i].color(getSpeedLineColor(((listSpeedLocation[i] / maxSpeed) * 100), alpha))
                        // Each segment is added in its own posted block on the main thread.
                        handler.post {
                            polylines.add(map.addPolyline(polylineOptions[i]))
                        }
                    }
                // Posted after all segment posts, so the camera move and the flag run only once
                // every segment is on the map.
                handler.post() {
                    setMapCamera()
                    isGpsLogSpeedLineLoad = true
                }
                    Log.d("debug", "Location:${gpsLog!!.locations.size} speed:${listSpeedLocation.size} polyline:${polylineOptions.size}")
            Log.d("debug", "maxSpeed:${maxSpeed}")
            }

        }else{

            val red = AppPreferences.get("RouteRedColor") as Int
            val green = AppPreferences.get("RouteGreenColor") as Int
            val blue = AppPreferences.get("RouteBlueColor") as Int

            // Hides segments from an earlier speed-mode drawing so only the solid line shows.
            polylines.forEach { polyLine ->
                polyLine.isVisible = false
            }

            polyline = map.addPolyline(
                PolylineOptions().width(width).color(Color.argb(alpha, red, green, blue))
                    .geodesic(false)
            )
            // Points are collected here and written back at the end to update the line.
            val points = polyline!!.points
            // 編集モードの場合
            if (logEditApplicationFlag) {

                // 距離の計算
                distance = 0f
                // Inclusive range; distance sums each consecutive pair, so a range of one point
                // gives 0.
                for (i in logEditStartPosition..logEditEndPosition) {
                    points
                        .add(LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude))
                    if (i > logEditStartPosition) {
                        val result = FloatArray(3)
                        Location.distanceBetween(
                            gpsLog!!.locations[i - 1].location.latitude,
                            gpsLog!!.locations[i - 1].location.longitude, gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location
                        .longitude, result
                        )
                        distance += result[0]
                    }
                }
                // 経過時間の計算
                time = (gpsLog!!.locations[logEditEndPosition].location.time - gpsLog!!.locations[logEditStartPosition].location
                    .time)

                // 開始日時
                logEditStart.text =
                    resources.getString(R.string.logEdit_start_date) + getDateTime(
                        gpsLog!!.locations[logEditStartPosition].location
                            .time
                    )
                // 終了日時
                logEditEnd.text = resources.getString(R.string.logEdit_end_date) +
                        getDateTime(
                            gpsLog!!.locations[logEditEndPosition].location
                                .time
                        )
                // 距離
                logEditDistance.text =
                    resources.getString(R.string.distance) + getDistanceString(distance)
                // 経過時間
                logEditTime.text =
                    resources.getString(R.string.time) + getHHmmssString(time)
            } else {
                // The full route also widens the bounds box that the camera later fits.
                for (i in 0 until gpsLog!!.locations.size) {
                    points
                        .add(LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude))
                    setLatLngMinMax(
                        gpsLog!!.locations[i].location.latitude,
                        gpsLog!!.locations[i].location.longitude
                    )
                }
            }
            // The line's points are assigned here, after the loop has collected them all.
            polyline!!.points = points
        }
    }

    /**
     * カメラの位置を設定する
     */
    private fun setMapCamera() {
        // The worker's posted call can run before the map is set, so this guard is needed.
        if(!this::map.isInitialized) return
        if (minLatitude < -90 || 90 < minLatitude) {
            minLatitude = -90.0
        }
        if (maxLatitude < -90 || 90 < maxLatitude) {
            maxLatitude = 90.0
        }
        if (minLongitude < -180 || 180 < minLongitude) {
            minLongitude = -180.0
        }
        if (maxLongitude < -180 || 180 < maxLongitude) {
            maxLongitude = 180.0
        }

        // マップの大きさに合わないとき合わせる
        if ((mapFragment.view?.width ?: 0) > 2 * boundsPadding) {
            // Padding is dropped if either view dimension is at most twice the padding, e.g. a 250
            // px wide view against 150 px padding.
            if ((mapFragment.view?.height ?: 0) <= 2 * boundsPadding) {
                boundsPadding = 0
            }
        }else
            boundsPadding = 0
        Log.d("debug", "padding:${boundsPadding}")
                    // Fits the camera to the stored bounding box; moveCamera jumps to it without
                    // animation.
                    map.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBounds(LatLng(minLatitude, minLongitude), LatLng(maxLatitude, maxLongitude)),
                boundsPadding
            )
        )
    }



}
