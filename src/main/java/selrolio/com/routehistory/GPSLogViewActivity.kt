/*
 * Activity that shows one stored GPS log on a Google map and offers playback, log trimming and
 * deletion of single locations, plus a line chart, waypoints and tags. Playback works through
 * `playbackTimer`. The timer is posted on `handler`, moves `locationSeekBar` forward by
 * `playbackStep` on each tick, and posts itself again while `playbackFlag` is true. The
 * user-position marker moves by a `ValueAnimator` that interpolates between `LatLng` values with
 * `latLngEvaluator`. Each animation frame also moves the camera through `followLocation`. The
 * implemented listener interfaces let the map fragment, a spinner and several dialogs report back
 * to this one activity.
 */
package selrolio.com.routehistory

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import selrolio.com.routehistory.CustomView.LogDetail
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.adapter.SelectedTagsRecyclerViewAdapter
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.global.WayPointData

import com.github.mikephil.charting.charts.LineChart
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

import io.apptik.widget.MultiSlider
import java.io.File
import java.util.ArrayList

class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener, EditWaypointDialog.NoticeDialogListener, RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener, NotoGPSArtDialog.NoticeDialogListener {
    protected lateinit var map: GoogleMap
    var polyline: Polyline? = null
    var startMarker: Marker? = null
    var goalMarker: Marker? = null
    lateinit var locationSeekBar: SeekBar
    private var locationSeekBarTouchFlag = false
    lateinit var twoPointLocationSlider: MultiSlider
    lateinit var progressBar: ProgressBar
    lateinit var bottomMenu: FlexboxLayout
    lateinit var playbackMenu: FlexboxLayout
    lateinit var playbackInfo: LinearLayout
    lateinit var locationTime: TextView
    lateinit var locationRecordTime: TextView
    lateinit var locationDistance: TextView
    lateinit var logEditMenu: FlexboxLayout
    lateinit var logEditInfo: LinearLayout
    lateinit var logEditStart: TextView
    lateinit var logEditEnd: TextView
    lateinit var logEditTime: TextView
    lateinit var logEditDistance: TextView
    lateinit var logDetail: LogDetail
    var gpsLog: GPSLogOnGPSLocation? = null
    lateinit var topMenu: FlexboxLayout
    var logDetailVisibility = View.GONE
    lateinit var playStop: ImageView
    lateinit var loop: ImageView
    lateinit var step: Button
    lateinit var speed: Button
    lateinit var follow: ImageView
    lateinit var lineChangeButton: ImageView
    lateinit var lineChart: LineChart
    var lineChartVisibility = View.GONE
    /**
     * Created while the activity is constructed on the main thread, so posted runnables such as
     * `playbackTimer` run on the UI thread and can touch views.
     */
    val handler = Handler()
    var polylines = ArrayList<Polyline>()
    var speedPolyline: Polyline? = null
    /**
     * These bounds start outside any valid coordinate (latitude is at most ±90, longitude at most
     * ±180). The first real point therefore replaces them when compared with min/max.
     */
    var minLatitude = 9999.0
    var minLongitude = 9999.0
    var maxLatitude = -9999.0
    var maxLongitude = -9999.0
    var boundsPadding = 150
    lateinit var waypointButton: ImageView
    var startImage: BitmapDescriptor? = null
    var goalImage: BitmapDescriptor? = null
    var userPositionMarker: Marker? = null
    private var userPositionBitmap: BitmapDescriptor? = null
    private var playbackCurrentPosition = 0
    private var playbackBeforePosition = 0
    private var playbackDistance: Float = 0.toFloat()
    private var distance: Float = 0.toFloat()
    lateinit var inputMethodManager: InputMethodManager
    lateinit var database: AppDatabase
    private var waypoints = ArrayList<WayPointData>()
    private var tags = ArrayList<GPSTag>()
    lateinit var selectedTagsViewAdapter: SelectedTagsRecyclerViewAdapter
    var playbackFlag = false
    private var playbackApplicationFlag = false
    private var playbackFollowFlag = true
    var playbackLoopFlag = false
    var playbackStep = 1
    /**
     * The tick delay in milliseconds is `playbackDefaultSpeed / playbackSpeed`. For example, 1000
     * / 1 gives 1000 ms, and 1000 / 4 gives 250 ms. Long division truncates, and a speed of 0
     * would throw `ArithmeticException`.
     */
    var playbackSpeed: Long = 1
    var playbackDefaultSpeed: Long = 1000
    private var time = 0.toLong()
    private var logEditApplicationFlag = false
    private var logEditStartPosition = 0
    private var logEditEndPosition = -1
    lateinit var deleteLocationsController: LinearLayout
    lateinit var deleteLocationsSlider: SeekBar
    lateinit var deleteLocationsBackwardButton: ImageButton
    lateinit var deleteLocationsForwardButton: ImageButton
    lateinit var deleteLocationsDeleteButton: ImageButton
    lateinit var deleteLocationsPreviewButton: Button
    /**
     * Per-location markers for delete mode are kept here, alongside their indices, so the mode can
     * step through them with `currentDeleteLocationIndex`.
     */
    private var deleteLocationIndexList = ArrayList<Int>()
    private var currentDeleteLocationIndex = 0
    private var deleteLocationMarkers = ArrayList<Marker>()
    private var deleteLocationsStartMarker: Marker? = null
    private var deleteLocationsGoalMarker: Marker? = null
    private var deleteLocationsPreviewFlag = false
    private var deleteLocationsApplicationFlag = false
    private var deleteLocationsPreviewPolyline: Polyline? = null
    private var deleteLocationBitmap: BitmapDescriptor? = null
    private var isNowDeleteLocationsSave = false

    private var threadSetPolyline: Thread? = null
    var isRunGlobalLayoutListener = false
    var isChangeActivity = false
    var gpxFileName = ""
    lateinit var toolbarTitle: TextView
    var isGpsLogLoad = false
    var isGpsLogSpeedLineLoad = false
    lateinit var adView: AdView
    lateinit var mapFragment: SupportMapFragment
    var rewardedAd: RewardedAd? = null

    // The exported GPX file is only needed while the export activity runs
    private val startExportForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        Log.d("debug", "startExportForResult")

        // The file is resolved by name in app-private storage and deleted whatever result code the
        // export activity returned.
        val file = File(applicationContext.filesDir, this.gpxFileName)
        Log.d("debug", "$gpxFileName is ${file.exists()}")
        file.delete()
        Log.d("debug", "$gpxFileName is ${file.exists()}")

        // Clears the flag that was set while another activity was in front, so this activity's own
        // handling applies again.
        this.isChangeActivity = false
    }

    /**
     * Nullable because it is only built when a marker move starts. It must animate `LatLng` values
     * through `latLngEvaluator` for the listener's cast to succeed.
     */
    private var animator: ValueAnimator? = null
    private val animatorUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val v = valueAnimator.animatedValue
            // A `ClassCastException` is thrown here if the animator was started with values of
            // another type.
            val latLng = v as LatLng
            val marker = userPositionMarker
            if (marker != null) {
                // If no user-position marker exists yet, only the camera follows.
                marker.position = latLng
            }
            followLocation(latLng.latitude, latLng.longitude)
        }
    }

    // Linear interpolation between two map positions
    private val latLngEvaluator = object : TypeEvaluator<LatLng> {
        override fun evaluate(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
            // Interpolates latitude and longitude separately in degrees. For example, fraction 0.5
            // from latitude 35.0 to 36.0 gives 35.5.
            val latitude = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction
            val longitude = startValue.longitude + (endValue.longitude - startValue.longitude) * fraction
            return LatLng(latitude, longitude)
        }
    }

    private val playbackTimer = object : Runnable {
        override fun run() {
            // Reaching the end with loop on rewinds to the first location. Setting the progress is
            // expected to drive the seek bar's change handling, which moves the marker.
            if (locationSeekBar.progress >= locationSeekBar.max && playbackLoopFlag) {
                locationSeekBar.progress = 0
            } else if (locationSeekBar.progress >= locationSeekBar.max && !playbackLoopFlag) {
                // With loop off, reaching the end hands control to `playAndStop` instead of moving
                // further.
                playAndStop()
            } else {
                // `SeekBar` clamps progress to its max. With max 10, progress 9 and step 3,
                // progress becomes 10, and the next tick takes one of the end branches above.
                locationSeekBar.progress += playbackStep
            }

            // The timer posts itself again only while `playbackFlag` is set. Clearing the flag
            // lets the current tick finish and then stops the chain.
            if (playbackFlag) {
                handler.postDelayed(this, playbackDefaultSpeed / playbackSpeed)
            }
        }
    }

    /**
     * Keys for intent extras that carry log ids, and the file name used for the shared image.
     */
    companion object {
        const val EXTRA_DATA_OLDLOGID = "selrolio.com.routehistory.oldlogid"
        const val EXTRA_DATA_ADDLOGID = "selrolio.com.routehistory.addlogid"
        const val IMG_FILE_NAME = "share.jpg"
    }
}
