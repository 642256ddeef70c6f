/*
 * Shows a recorded GPS log on a Google map and runs three modes over it: timed playback, choosing
 * a start and end range for editing, and choosing locations to delete. It also handles the
 * waypoint and tag dialogs. Entering any mode hides the log detail and chart panels, saves their
 * previous visibility in shared fields for the exit branch to restore, and swaps the bottom menu
 * for that mode's controls. Playback is a Runnable that reposts itself on a main-thread Handler,
 * moving an index through gpsLog's locations. Waypoints are written through the database DAO on
 * worker threads, while their map markers are changed on the main thread.
 */
package selrolio.com.routehistory

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.functions.getRGBtoHUE
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.apptik.widget.MultiSlider
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Receives map readiness, spinner selection and positive or neutral clicks from four dialogs, and
 * keeps all mode, playback and waypoint state in the fields below.
 */
class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback,
    AdapterView.OnItemSelectedListener, EditWaypointDialog.NoticeDialogListener,
    RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener,
    NotoGPSArtDialog.NoticeDialogListener {
    companion object

    protected lateinit var map: GoogleMap
    /**
     * Null until a log is loaded; most actions below return early or do nothing while it is null.
     */
    private var gpsLog: GPSLogOnGPSLocation? = null
    /**
     * Must be true before waypoints can be drawn or registered, or delete-locations mode can be
     * entered.
     */
    private var isGpsLogLoad = false
    private var isNowDeleteLocationsSave = false
    /**
     * Not read anywhere in this class.
     */
    private var time = 0L

    private var playbackApplicationFlag = false

    /**
     * Shared by the playback, log-edit and delete-locations toggles: whichever mode is entered
     * overwrites these with the current panel visibility, and its exit branch writes them back.
     */
    private var logDetailVisibility = View.GONE
    private var lineChartVisibility = View.GONE
    /**
     * All playback timing goes through this one Handler, so removeCallbacks(playbackTimer) cancels
     * any pending tick.
     */
    private val handler = Handler()
    private var playbackFollowFlag = true
    private var playbackLoopFlag = false
    /**
     * Number of log indices skipped per tick, cycled 1..10 by playbackStep().
     */
    private var playbackStep = 1
    private var playbackFlag = false
    /**
     * Index into gpsLog.locations of the point drawn on the next tick; it is also written to
     * locationSeekBar.progress.
     */
    private var playbackCurrentPosition = 0
    /**
     * Running sum of the distances between consecutive drawn points, built up tick by tick.
     */
    private var playbackDistance = 0f
    private var playbackBeforePosition = 0

    /**
     * Divisor on playbackDefaultSpeed (milliseconds), so the tick interval is 1000 /
     * playbackSpeed. For example, 4 gives a 250 ms interval.
     */
    private var playbackSpeed = 1L
    private var playbackDefaultSpeed = 1000L

    private var logEditApplicationFlag = false
    private var logEditStartPosition = 0
    /**
     * Stays -1 until log-edit mode sets it to the last index.
     */
    private var logEditEndPosition = -1

    private var currentDeleteLocationIndex = 0
    private var deleteLocationsApplicationFlag = false
    private var deleteLocationsPreviewFlag = false
    /**
     * Emptied, together with deleteLocationMarkers, whenever delete-locations mode is left.
     */
    private var deleteLocationIndexList = ArrayList<Int>()
    private var deleteLocationMarkers = ArrayList<Marker>()

    /**
     * Each entry pairs a stored waypoint with its map marker; the marker is null until
     * setWaypoint() creates it.
     */
    var waypoints = ArrayList<WayPointData>()
    private var tags = ArrayList<GPSTag>()

    lateinit var locationTime: TextView
    lateinit var locationRecordTime: TextView
    lateinit var locationSeekBar: SeekBar
    lateinit var twoPointLocationSlider: MultiSlider
    lateinit var deleteLocationsSlider: SeekBar

    private var userPositionMarker: Marker? = null

    // Advances the playback position along the log at the selected speed and step.
    private val playbackTimer = object : Runnable {
        // Stops at once with no log. With playbackFlag false it neither draws nor reposts, so the
        // chain ends until playAndStop() posts it again.
        override fun run() {
            if (gpsLog == null) return
            if (playbackFlag) {
                // The point is drawn only while the index is below the last index. With 10
                // locations and step 3, ticks draw 0, 3 and 6; at 9 the test 9 > 9 fails and the
                // end-of-log branch runs instead.
                if ((gpsLog?.locations?.size ?: 0) - 1 > playbackCurrentPosition) {
                    // Index 0 has no previous point, so distance is added only from index 1 on,
                    // measuring from the point just before the current index.
                    if (playbackCurrentPosition > 0) {
                        playbackDistance += getDistance(
                            gpsLog?.locations!![playbackCurrentPosition - 1].location.latitude,
                            gpsLog?.locations!![playbackCurrentPosition - 1].location.longitude,
                            gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                            gpsLog?.locations!![playbackCurrentPosition].location.longitude
                        )
                    }
                    locationSeekBar.progress = playbackCurrentPosition
                    // With follow on, the two-argument call is used; with follow off, the current
                    // camera zoom is passed as a third argument.
                    if (playbackFollowFlag) drawUserPositionAndFollowLocation(
                        gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                        gpsLog?.locations!![playbackCurrentPosition].location.longitude
                    )
                    else
                        drawUserPositionAndFollowLocation(
                            gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                            gpsLog?.locations!![playbackCurrentPosition].location.longitude,
                            map.cameraPosition.zoom
                        )
                    playbackCurrentPosition += playbackStep
                    // Removing before posting keeps at most one pending tick, even if run() was
                    // also posted elsewhere.
                    handler.removeCallbacks(this)
                    handler.postDelayed(this, playbackDefaultSpeed / playbackSpeed)
                } else {
                    // Loop mode restarts from index 0 and keeps ticking. Without loop, the index
                    // is reset, the seek bar is rewound and playAndStop() clears playbackFlag and
                    // the pending tick.
                    if (playbackLoopFlag) {
                        playbackCurrentPosition = 0
                        playbackBeforePosition = 0
                        if (playbackFollowFlag) drawUserPositionAndFollowLocation(
                            gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                            gpsLog?.locations!![playbackCurrentPosition].location.longitude
                        )
                        else
                            drawUserPositionAndFollowLocation(
                                gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                                gpsLog?.locations!![playbackCurrentPosition].location.longitude,
                                map.cameraPosition.zoom
                            )
                        handler.removeCallbacks(this)
                        handler.postDelayed(this, playbackDefaultSpeed / playbackSpeed)
                    } else {
                        playbackCurrentPosition = 0
                        playbackBeforePosition = 0
                        locationSeekBar.progress = playbackCurrentPosition
                        if (playbackFollowFlag) drawUserPositionAndFollowLocation(
                            gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                            gpsLog?.locations!![playbackCurrentPosition].location.longitude
                        )
                        else
                            drawUserPositionAndFollowLocation(
                                gpsLog?.locations!![playbackCurrentPosition].location.latitude,
                                gpsLog?.locations!![playbackCurrentPosition].location.longitude,
                                map.cameraPosition.zoom
                            )
                        playAndStop()
                    }

                }
            }
        }
    }

    /**
     * Toggles playback mode. Entering it rewinds to index 0, sizes the seek bar to the log and
     * draws the first point. Leaving it restores the panels, removes the position marker and stops
     * any running timer.
     */
    fun changePlaybackApplicationFlag() {
        playbackApplicationFlag = !playbackApplicationFlag
        if (playbackApplicationFlag) {
            logDetailVisibility = getLogDetail().visibility
            lineChartVisibility = getLineChart().visibility
            getLogDetail().visibility = View.INVISIBLE
            // Blocking descendant focus keeps the hidden detail panel's children from taking focus
            // while the panel is invisible.
            getLogDetail().descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            getLineChart().visibility = View.INVISIBLE
            getBottomMenu().visibility = View.GONE
            getPlaybackMenu().visibility = View.VISIBLE
            getPlaybackInfo().visibility = View.VISIBLE
            playbackCurrentPosition = 0
            playbackBeforePosition = 0
            locationSeekBar.progress = 0
            gpsLog?.let {
                // max is size - 1 so seek bar progress maps directly to a location index.
                locationSeekBar.max = it.locations.size - 1
                locationRecordTime.text =
                    getDateTime(it.locations[playbackCurrentPosition].location.time, "HH:mm:ss")
                getLocationDistance().text = getDistanceString(playbackDistance)
                // Elapsed time since the first location. At index 0 this is always 0.
                locationTime.text = getHHmmssString(
                    it.locations[playbackCurrentPosition].location.time
                            - it.locations.first().location.time
                )
                drawUserPositionAndFollowLocation(
                    it.locations[playbackCurrentPosition].location.latitude,
                    it.locations[playbackCurrentPosition].location.longitude
                )
            }
        } else {
            getLogDetail().visibility = logDetailVisibility
            getLineChart().visibility = lineChartVisibility
            getLogDetail().descendantFocusability =
                ViewGroup.FOCUS_AFTER_DESCENDANTS
            getBottomMenu().visibility = View.VISIBLE
            getPlaybackMenu().visibility = View.GONE
            getPlaybackInfo().visibility = View.GONE
            userPositionMarker?.remove()
            userPositionMarker = null
            // playAndStop() is called only when playing, because it toggles: calling it while
            // stopped would start playback instead.
            if (playbackFlag) {
                playAndStop()
            }
            handler.removeCallbacks(playbackTimer)
        }

    }

    /**
     * Toggles between playing and paused and swaps the button icon to match. The first tick runs
     * one interval after pressing play, not immediately.
     */
    fun playAndStop() {
        if (!playbackFlag) {
            playbackFlag = true
            getPlayStop().setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_pause_24,
                    null
                )
            )
            handler.removeCallbacks(playbackTimer)
            handler.postDelayed(playbackTimer, playbackDefaultSpeed / playbackSpeed)
        } else {
            playbackFlag = false
            getPlayStop().setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_play_arrow_24,
                    null
                )
            )
            handler.removeCallbacks(playbackTimer)
        }
    }

    /**
     * Button alpha shows the state: 1.0 means follow is on and 0.5 means it is off.
     */
    fun playbackFollow() {
        if (playbackFollowFlag) {
            getFollow().alpha = 0.5f
            playbackFollowFlag = false
        } else {
            getFollow().alpha = 1.0f
            playbackFollowFlag = true
        }
    }

    fun playbackLoop() {
        if (playbackLoopFlag) {
            getLoop().alpha = 0.5f
            playbackLoopFlag = false
        } else {
            getLoop().alpha = 1.0f
            playbackLoopFlag = true
        }
    }

    fun playbackStep() {
        // Cycles 1..10: from 10 it becomes 11 and wraps back to 1.
        playbackStep++
        if (playbackStep > 10) playbackStep = 1
        getStep().text = "${playbackStep}Step"
    }

    fun playbackSpeed() {
        // Cycles 1..10 in the same way as the step. Because the divisor is never 0, the tick delay
        // stays between 100 and 1000 ms.
        playbackSpeed++
        if (playbackSpeed > 10) playbackSpeed = 1
        getSpeed().text = "${playbackSpeed}\u00d7"
    }

    fun startLogEdit() {
        // Log editing cannot start while delete-locations mode is active.
        if (deleteLocationsApplicationFlag) return
        changeLogEditApplicationFlag()
    }

    /**
     * Only toggles the mode, so calling it outside log-edit mode would enter that mode instead of
     * leaving it.
     */
    fun endLogEdit() {
        changeLogEditApplicationFlag()
    }

    /**
     * Toggles log-edit mode. On entry, both slider thumbs are placed at the ends so the whole log
     * is selected. setPolylineNew2() and setStartGoalMarker() are called in both branches after
     * the flag has flipped.
     */
    fun changeLogEditApplicationFlag() {
        logEditApplicationFlag = !logEditApplicationFlag
        if (logEditApplicationFlag) {
            logDetailVisibility = getLogDetail().visibility
            lineChartVisibility = getLineChart().visibility
            getLogDetail().visibility = View.INVISIBLE
            getLineChart().visibility = View.INVISIBLE
            getLogDetail().descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            getBottomMenu().visibility = View.GONE
            getLogEditMenu().visibility = View.VISIBLE
            getLogEditInfo().visibility = View.VISIBLE
            gpsLog?.let {
                twoPointLocationSlider.min = 0
                twoPointLocationSlider.max = it.locations.size - 1
                logEditStartPosition = 0
                // Taken from the slider's max, which has just been set to size - 1.
                logEditEndPosition = twoPointLocationSlider.max
                twoPointLocationSlider.getThumb(0).value = logEditStartPosition
                twoPointLocationSlider.getThumb(1).value = logEditEndPosition
            }
            setPolylineNew2()
            setStartGoalMarker()
        } else {
            getLogDetail().visibility = logDetailVisibility
            getLineChart().visibility = lineChartVisibility
            getLogDetail().descendantFocusability =
                ViewGroup.FOCUS_AFTER_DESCENDANTS
            getBottomMenu().visibility = View.VISIBLE
            getLogEditMenu().visibility = View.GONE
            getLogEditInfo().visibility = View.GONE
            setPolylineNew2()
            setStartGoalMarker()
        }

    }


    /**
     * Each of these four taps moves one thumb by one location index in the given direction.
     */
    fun tapLowerPrevLocation() {
        twoPointLocationSlider.getThumb(0).value =
            twoPointLocationSlider.getThumb(0).value - 1
    }

    fun tapLowerNextLocation() {
        twoPointLocationSlider.getThumb(0).value =
            twoPointLocationSlider.getThumb(0).value + 1
    }

    fun tapUpperPrevLocation() {
        twoPointLocationSlider.getThumb(1).value =
            twoPointLocationSlider.getThumb(1).value - 1
    }

    fun tapUpperNextLocation() {
        twoPointLocationSlider.getThumb(1).value =
            twoPointLocationSlider.getThumb(1).value + 1
    }

    /**
     * Shows or hides waypoint markers according to the WaypointsVisible preference. Existing
     * markers only have their visibility changed; entries without a marker get a new one. Nothing
     * runs before a log is loaded and the map is ready.
     */
    fun setWaypoint() {
        if (!isGpsLogLoad) return
        if (!this::map.isInitialized) return
        val visible = AppPreferences.get("WaypointsVisible") as Boolean
        waypoints.forEach {
            if (it.marker != null) {
                it.marker?.isVisible = visible
            } else {
                // The marker colour comes from the route colour preferences, converted from RGB
                // into the hue that defaultMarker takes.
                val redColor = AppPreferences.get("RouteRedColor") as Int
                val greenColor = AppPreferences.get("RouteGreenColor") as Int
                val blueColor = AppPreferences.get("RouteBlueColor") as Int
                it.marker = map.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            it.waypoint.location.latitude,
                            it.waypoint.location.longitude
                        )
                    )
                        .title(it.waypoint.name)
                        .snippet(it.waypoint.description)
                        .visible(visible)
                        .icon(
                            BitmapDescriptorFactory.defaultMarker(
                                getRGBtoHUE(
                                    redColor,
                                    greenColor,
                                    blueColor
                                )
                            )
                        )
                )
            }
        }
        // The button's alpha mirrors the visibility: full when shown, half when hidden.
        if (visible) getWaypointButton().alpha = 1.0f
        else getWaypointButton().alpha = 0.5f
    }


    /**
     * Finds the edited waypoint by equality with the dialog's waypoint. It updates the marker text
     * and shows the info window again so the new name and description appear.
     */
    override fun onEditWaypointDialogPositiveClick(dialog: EditWaypointDialog) {
        if (!this::map.isInitialized) return
        GlobalScope.launch(Dispatchers.Main) {
            waypoints.find { it.waypoint == dialog.waypoint }?.let {
                it.marker?.title = dialog.waypoint?.name
                it.marker?.snippet = dialog.waypoint?.description
                it.marker?.showInfoWindow()
            }
        }
    }

    /**
     * Deletes the waypoint row on a worker thread, while the marker and list entry are removed
     * right away on the calling thread.
     */
    override fun onEditWaypointDialogNeutralClick(dialog: EditWaypointDialog) {
        waypoints.find { it.waypoint == dialog.waypoint }?.let {
            thread {
                getDatabase().gpsLogDao().deleteGPSWaypoint(it.waypoint)
            }
            it.marker?.remove()
            waypoints.remove(it)
        }
    }

    /**
     * Inserts a new waypoint on a worker thread, then hands the marker creation to the UI thread.
     * Both the row and the marker are built from the dialog's name, description and position;
     * dialog.latLng must be non-null or the !! throws.
     */
    override fun onRegisterWaypointDialogPositiveClick(dialog: RegisterWaypointDialog) {
        if (!this::map.isInitialized) return
        if (!isGpsLogLoad) return
        if (gpsLog == null) return
        var waypoint: GPSWaypoint? = null
        var markerOptions: MarkerOptions? = null
        thread {
            val log = gpsLog ?: return@thread
            val newWaypoint = GPSWaypoint()
            newWaypoint.gpslogKey = log.location.logkey
            newWaypoint.name = dialog.waypointName
            newWaypoint.description = dialog.waypointDescription
            newWaypoint.latitude = dialog.latLng!!.latitude
            newWaypoint.longitude = dialog.latLng!!.longitude
            // Altitude is stored as 0.0 because the dialog supplies no altitude.
            newWaypoint.altitude = 0.0
            newWaypoint.time = Date()
            getDatabase().gpsLogDao().registerGPSWaypoint(newWaypoint)
            // Reads the inserted row back to get its generated key. This relies on the query for
            // this log returning the new waypoint as its last element.
            newWaypoint.waypointkey =
                getDatabase().gpsLogDao().findGPSWaypoint(log.location.logkey).last().waypointkey
            waypoint = newWaypoint
            val redColor = AppPreferences.get("RouteRedColor") as Int
            val greenColor = AppPreferences.get("RouteGreenColor") as Int
            val blueColor = AppPreferences.get("RouteBlueColor") as Int
            markerOptions = MarkerOptions().position(
                LatLng(
                    newWaypoint.location.latitude,
                    newWaypoint.location.longitude
                )
            )
                .title(newWaypoint.name)
                .snippet(newWaypoint.description)
                .visible(true)
                .icon(
                    BitmapDescriptorFactory.defaultMarker(
                        getRGBtoHUE(
                            redColor,
                            greenColor,
                            blueColor
                        )
                    )
                )
            // The map may only be changed on the main thread.
            runOnUiThread {
                waypoints.add(
                    WayPointData(
                        waypoint = waypoint!!,
                        marker = map.addMarker(markerOptions!!)
                    )
                )
                // Forces waypoints visible so that setWaypoint() shows every existing marker along
                // with the new one and sets the button alpha to full.
                AppPreferences.set("WaypointsVisible", true)
                setWaypoint()
            }
        }
    }

    /**
     * Replaces the tag list's contents in place instead of assigning a new list, so the list
     * object stays the same before the adapter is told to refresh.
     */
    override fun onEditTagDialogPositiveClick(dialog: EditTagDialog) {
        tags.clear()
        tags.addAll(dialog.selectedTags)
        getSelectedTagsViewAdapter().notifyDataSetChanged()
    }

    /**
     * Toggles delete-locations mode and does nothing without a log. Entering ends playback and log
     * edit, turns off speed colouring if it is on, disables the line-change button and puts the
     * cursor at index 0. Leaving reverses this and discards all chosen indices and their markers.
     */
    fun changeDeleteLocationsFlag() {
        if (gpsLog == null) return
        deleteLocationsApplicationFlag = !deleteLocationsApplicationFlag
        if (deleteLocationsApplicationFlag) {
            // The panel visibility is saved here, before endPlayback() or endLogEdit() run.
            logDetailVisibility = getLogDetail().visibility
            lineChartVisibility = getLineChart().visibility
            getLogDetail().visibility = View.INVISIBLE
            getLineChart().visibility = View.INVISIBLE
            getLogDetail().descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            if (playbackApplicationFlag) endPlayback()
            if (logEditApplicationFlag) endLogEdit()

            val speedColor = AppPreferences.get("LineSpeedColor") as Boolean
            // changeLineSpeedColor() is called only while the LineSpeedColor preference is true.
            if (speedColor) changeLineSpeedColor()

            getLineChangeButton().setEnabled(false)
            currentDeleteLocationIndex = 0
            deleteLocationsSlider.progress = 0
            getDeleteLocationsController().visibility = View.VISIBLE
            drawUserPositionAndFollowLocation(
                gpsLog!!.locations[currentDeleteLocationIndex].location.latitude,
                gpsLog!!.locations[currentDeleteLocationIndex].location.longitude
            )
            getDeleteLocationsPreviewButton().text = resources.getString(R.string.preview)
        } else {
            getLogDetail().visibility = logDetailVisibility
            getLineChart().visibility = lineChartVisibility
            getLogDetail().descendantFocusability =
                ViewGroup.FOCUS_AFTER_DESCENDANTS
            getLineChangeButton().setEnabled(true)
            // An open preview is closed through its own toggle before the mode's state is cleared.
            if (deleteLocationsPreviewFlag) tapDeleteLocationsPreview()
            userPositionMarker?.remove()
            userPositionMarker = null
            deleteLocationIndexList.clear()
            deleteLocationMarkers.forEach {
                it.remove()
            }
            deleteLocationMarkers.clear()
            getDeleteLocationsController().visibility = View.GONE
        }

    }

    /**
     * Button entry point for delete-locations mode. It is ignored while a delete save is in
     * progress, cancels if the mode is already on, and otherwise enters the mode only for a loaded
     * log.
     */
    fun tapDeleteLocationsButton() {
        if (isNowDeleteLocationsSave) return
        if (deleteLocationsApplicationFlag) {
            tapDeleteLocationsCancel()
        } else {
            if (!isGpsLogLoad) return
            if (gpsLog == null) return
            // A log needs at least 3 locations to enter the mode. For example, a 2-point log shows
            // the error dialog instead.
            if (gpsLog!!.locations.size <= 2) {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(
                        resources.getString(R.string.delete_locations_locationsize_error)
                    )
                    .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                    .show()
            } else {
                // The slider is sized to the log before the mode is entered, so its progress maps
                // to a location index.
                deleteLocationsSlider.max = gpsLog!!.locations.size - 1
                changeDeleteLocationsFlag()
            }
        }
    }

}
