/*
 * Holds the state of a map-based activity that displays a GPS log and serves as the callback
 * target for the map, an item selector and several dialogs. Its fields group into four sets:
 * trimming a stretch of locations with sliders, markers and a preview polyline; playback driven by
 * a ValueAnimator; a log-edit info panel; and tags and waypoints. It also owns a launcher for
 * starting other activities for a result.
 */
package selrolio.com.routehistory

import android.animation.ValueAnimator
import android.content.Intent
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.adapter.SelectedTagsRecyclerViewAdapter
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.global.WayPointData
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import io.apptik.widget.MultiSlider

/**
 * Because it implements each dialog's NoticeDialogListener, those dialogs report their outcome by
 * calling methods on this activity instance.
 */
class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback,
    AdapterView.OnItemSelectedListener, EditWaypointDialog.NoticeDialogListener, RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener, NotoGPSArtDialog.NoticeDialogListener {
    var isNowDeleteLocationsSave: Boolean = false
    var deleteLocationsPreviewFlag = false
    var currentDeleteLocationIndex: Int = 0
    /**
     * Null until a preview line has been drawn, so callers must null-check before removing or
     * updating it.
     */
    var deleteLocationsPreviewPolyline: Polyline? = null
    lateinit var deleteLocationsSlider: SeekBar
    lateinit var deleteLocationsBackwardButton: ImageButton
    lateinit var deleteLocationsForwardButton: ImageButton
    lateinit var deleteLocationsDeleteButton: ImageButton
    lateinit var deleteLocationsController: LinearLayout
    var deleteLocationsStartMarker: Marker? = null
    var deleteLocationsGoalMarker: Marker? = null
    lateinit var deleteLocationsPreviewButton: Button
    lateinit var twoPointLocationSlider: MultiSlider
    /**
     * The index list and the marker list below both start empty.
     */
    var deleteLocationIndexList = arrayListOf<Int>()
    var deleteLocationMarkers = arrayListOf<Marker>()
    var deleteLocationBitmap: BitmapDescriptor? = null
    var deleteLocationsApplicationFlag = false
    var waypoints = arrayListOf<WayPointData>()
    var userPositionMarker: Marker? = null
    lateinit var progressBar: ProgressBar
    var distance: Float = 0f
    var time: Long = 0
    /**
     * Null until playback creates an animator.
     */
    var animator: ValueAnimator? = null
    var playbackCurrentPosition: Int = 0
    lateinit var speed: Button
    lateinit var step: Button
    lateinit var logEditMenu: FlexboxLayout
    var tags = arrayListOf<GPSTag>()
    lateinit var selectedTagsViewAdapter: SelectedTagsRecyclerViewAdapter
    var playbackBeforePosition: Int = 0
    var playbackDistance: Float = 0f
    var playbackFlag = false
    var playbackLoopFlag = false
    var playbackFollowFlag = true
    /**
     * Playback starts at a step of 1 and a speed of 1, alongside a default speed value of 1000.
     */
    var playbackStep = 1
    var playbackSpeed: Long = 1
    var playbackDefaultSpeed: Long = 1000
    var logEditStartPosition: Int = 0
    /**
     * The end index starts at -1, which no list index can equal, while the start index begins at
     * 0.
     */
    var logEditEndPosition: Int = -1
    var logEditApplicationFlag: Boolean = false
    var playbackApplicationFlag: Boolean = false
    var locationSeekBarTouchFlag: Boolean = false
    var userPositionBitmap: BitmapDescriptor? = null
    lateinit var logEditInfo: LinearLayout
    lateinit var logEditStart: TextView
    lateinit var logEditEnd: TextView
    lateinit var logEditDistance: TextView
    lateinit var logEditTime: TextView
    /**
     * AndroidX requires this registration before the activity reaches STARTED, so it happens at
     * field initialization; the empty callback ignores any returned result.
     */
    val startExportForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
}
