/*
 * Shows a recorded GPS log on a map and lets the user mark single points for removal, preview the
 * shortened route and save it, and also builds a message carrying the map heading and event
 * details. A slider index picks the current point, and the delete button toggles that index in
 * deleteLocationIndexList while keeping a marker at the same position in deleteLocationMarkers.
 * Preview hides the normal route and pins and draws a line through every unmarked point; tapping
 * preview again restores them. Saving filters gpsLog.locations on a background thread, then clears
 * the marks, redraws and resizes the slider on the UI thread, while isNowDeleteLocationsSave
 * blocks every editor handler.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLocation
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.global.AppPreferences
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Receives map readiness, AdapterView item selection and the positive clicks of four dialogs;
 * onNotGPSArtDialogPositiveClick turns the NotoGPSArtDialog result into a message body.
 */
class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener,
                        EditWaypointDialog.NoticeDialogListener,
                        RegisterWaypointDialog.NoticeDialogListener,
                        EditTagDialog.NoticeDialogListener,
                        NotoGPSArtDialog.NoticeDialogListener{

    /**
     * The editor handlers dereference this with !!, so it must be loaded before any of them run;
     * saving replaces its locations list in place.
     */
    private var gpsLog: GPSLogOnGPSLocation? = null                         //Gpslog main data

    private var polyline: Polyline? = null                                  // route line
    private var polylines = ArrayList<Polyline>()                           // route line for editor
    private var startMarker: Marker? = null                                 // start pin(non-editor)
    private var goalMarker: Marker? = null                                  // goal pin(non-editor)
    private var userPositionMarker: Marker? = null                    // nav user position pin

    private var startImage: BitmapDescriptor? = null                        //start image pin
    private var goalImage: BitmapDescriptor? = null                         //goal image pin
    /**
     * Set true when the save confirmation is accepted and back to false only at the end of the
     * UI-thread step; every delete-locations handler returns early while it is true, so taps
     * cannot change the marks or slider while the background thread reads them.
     */
    private var isNowDeleteLocationsSave = false

    private var deleteLocationsGoalMarker: Marker? = null                   // delete locations preview goal marker
    private var deleteLocationsStartMarker: Marker? = null                  // delete locations preview start marker
    private var deleteLocationsPreviewPolyline: Polyline? = null            // delete locations preview polyline
    /**
     * Flipped on each accepted preview tap; it picks which branch of tapDeleteLocationsPreview
     * runs and so the preview button label.
     */
    private var deleteLocationsPreviewFlag = false                          // delete locations preview flag

    /**
     * Mirrors the slider progress, set in changeDeleteLocationsSlider, and indexes
     * gpsLog.locations directly, so it must stay within 0 to locations.size-1.
     */
    private var currentDeleteLocationIndex = 0                                // editor, now location
    private var deleteLocationBitmap: BitmapDescriptor? = null                // del location pin
    /**
     * Indices into gpsLog.locations in tap order, not sorted. Position k here matches position k
     * in deleteLocationMarkers, which tapDeleteLocationsDelete relies on when it removes both at
     * the same position.
     */
    private var deleteLocationIndexList = ArrayList<Int>()                  // editor, remove locations index list
    private var deleteLocationMarkers = ArrayList<Marker>()                 // editor, delete location marker list

    companion object

    /**
     * With nothing marked it leaves at once via changeDeleteLocationsFlag; with marks present it
     * asks first, and the negative button does nothing, so the marks stay.
     */
    fun tapDeleteLocationsCancel(){                                         //delete locations cancel
        if(isNowDeleteLocationsSave){
            return
        }
        if(deleteLocationIndexList.isEmpty()){
            changeDeleteLocationsFlag()
        }else{
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.cancel_delete_locations))
                .setPositiveButton(resources.getString(R.string.ok),
                    { dialog, which ->
                        changeDeleteLocationsFlag()
                    })
                .setNegativeButton(resources.getString(R.string.cancel),
                    { dialog, which ->
                    })
                .show()
        }
    }

    fun changeDeleteLocationsSlider() {                                     //delete locations slider change
        if(isNowDeleteLocationsSave){
            return
        }
        // Reads the progress instead of taking a parameter, so callers that move the slider in
        // code call this afterwards to sync the index and the map position.
        currentDeleteLocationIndex = deleteLocationsSlider.progress
        drawUserPositionAndFollowLocation(gpsLog!!.locations[currentDeleteLocationIndex].location.latitude, gpsLog!!.locations[currentDeleteLocationIndex].location.longitude)
    }

    fun tapDeleteLocationsPreview() {                                       //delete locations preview tap
        if(isNowDeleteLocationsSave){
            return
        }
        // Turning preview on needs at least one marked and one kept point: no marks would preview
        // the unchanged route, and marking every point leaves no points, so points.first() below
        // would throw. Turning it off is always allowed, since the alert only shows while the flag
        // is false.
        if(deleteLocationIndexList.isEmpty() || deleteLocationIndexList.size == gpsLog!!.locations.size){
            if(!deleteLocationsPreviewFlag){
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(resources.getString(R.string.delete_locations_preview_error_alert))
                    .setPositiveButton(resources.getString(R.string.ok),
                        { dialog, which ->
                        })
                    .show()
                return
            }
        }
        deleteLocationsPreviewFlag = !deleteLocationsPreviewFlag
        if (deleteLocationsPreviewFlag) {
            // The preview line uses the same color and width preferences as the normal route; the
            // casts require AppPreferences to hold these keys as Int and Float.
            val routeRedColor = AppPreferences["RouteRedColor"] as Int
            val routeGreenColor = AppPreferences["RouteGreenColor"] as Int
            val routeBlueColor = AppPreferences["RouteBlueColor"] as Int
            val routeAlphaColor = AppPreferences["RouteAlphaColor"] as Int
            val routeWidth = AppPreferences["RouteWidth"] as Float

            deleteLocationsPreviewPolyline = map.addPolyline(
                    PolylineOptions()
                            .width(routeWidth)
                            .color(Color.argb(routeAlphaColor,routeRedColor,routeGreenColor,routeBlueColor))
                            .geodesic(false))

            // Points are read from the new empty line, filled with the kept locations, then set
            // back so the line shows them. Example: 5 locations with marks [3,1] give points from
            // indices 0, 2 and 4.
            val points = deleteLocationsPreviewPolyline!!.points
            for(i in 0..gpsLog!!.locations.size-1){
                // find scans the marked list for every location, so this loop costs locations
                // times marks comparisons.
                if(deleteLocationIndexList.find { it == i } == null){
                    points.add(LatLng(gpsLog!!.locations[i].location.latitude, gpsLog!!.locations[i].location.longitude))
                }
            }
            deleteLocationsPreviewPolyline!!.points = points

            // Leftover preview pins are removed before new ones are added, so only one start and
            // one goal pin exist.
            if(deleteLocationsStartMarker != null){
                deleteLocationsStartMarker?.remove()
                deleteLocationsStartMarker = null
            }

            if(deleteLocationsGoalMarker != null){
                deleteLocationsGoalMarker?.remove()
                deleteLocationsGoalMarker = null
            }

            // Pin images are built once from drawables and cached in the fields for later
            // previews.
            if(startImage == null){
                val startIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_startpin)?.toBitmap()
                startImage = BitmapDescriptorFactory.fromBitmap(startIcon!!)
            }

            if(goalImage == null){
                val goalIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_goalpin)?.toBitmap()
                goalImage = BitmapDescriptorFactory.fromBitmap(goalIcon!!)
            }

            // Start and goal follow the kept points: with marks [0] on 5 points, start sits on
            // index 1 while goal stays on index 4.
            val start = points.first()
            val goal = points.last()
            deleteLocationsStartMarker = map.addMarker(
                    MarkerOptions()
                            .position(start)
                            .flat(true)
                            .anchor(0.5f, 0.5f)
                            .icon(startImage))

            deleteLocationsGoalMarker = map.addMarker(
                    MarkerOptions()
                            .position(goal)
                            .flat(true)
                            .anchor(0.5f, 0.5f)
                            .icon(goalImage))


            // The normal route line is removed while the editor lines, pins and delete markers are
            // only hidden; the else branch calls setPolylineNew2 and shows the pins again.
            if (polyline != null) {
                polyline!!.remove()
            }
            for (line in polylines) {
                line.isVisible = false
            }

            if (startMarker != null) {
                startMarker?.isVisible = false
            }

            if (goalMarker != null) {
                goalMarker?.isVisible = false
            }

            for (marker in deleteLocationMarkers) {
                marker.isVisible = false
            }

            if (userPositionMarker != null) {
                userPositionMarker?.isVisible = false
            }

            // Slider and step buttons are disabled so the marked set cannot change while the
            // preview shows it.
            deleteLocationsControllerEnabledInPreview(false)
            deleteLocationsPreviewButton.text = resources.getString(R.string.preview_cancel)
        } else {
            if (deleteLocationsPreviewPolyline != null) {
                deleteLocationsPreviewPolyline!!.remove()
                deleteLocationsPreviewPolyline = null
            }

            if (deleteLocationsStartMarker != null) {
                deleteLocationsStartMarker?.remove()
                deleteLocationsStartMarker = null
            }

            if (deleteLocationsGoalMarker != null) {
                deleteLocationsGoalMarker?.remove()
                deleteLocationsGoalMarker = null
            }

            // Redraws the route that was removed when preview began.
            setPolylineNew2()

            if (startMarker != null) {
                startMarker?.isVisible = true
            }

            if (goalMarker != null) {
                goalMarker?.isVisible = true
            }

            for (marker in deleteLocationMarkers) {
                marker.isVisible = true
            }

            if (userPositionMarker != null) {
                userPositionMarker?.isVisible = true
            }

            deleteLocationsControllerEnabledInPreview(true)
            deleteLocationsPreviewButton.text = resources.getString(R.string.preview)
        }
    }

    /**
     * Passed false when preview starts and true when it ends.
     */
    fun deleteLocationsControllerEnabledInPreview(value : Boolean){                                     //delete locations controller enable in preview
        deleteLocationsSlider.isEnabled = value
        deleteLocationsBackwardButton.isEnabled = value
        deleteLocationsForwardButton.isEnabled = value
        deleteLocationsDeleteButton.isEnabled = value
    }

    fun tapDeleteLocationsSave() {                                          //delete locations save tap
        if(isNowDeleteLocationsSave){
            return
        }
        // Same guard as preview: no marks means nothing to save, and all points marked would leave
        // an empty route.
        if(deleteLocationIndexList.isEmpty() || deleteLocationIndexList.size == gpsLog!!.locations.size){
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.confirmation))
                .setMessage(resources.getString(R.string.delete_locations_save_before_error_alert))
                .setPositiveButton(resources.getString(R.string.ok),
                    { dialog, which ->
                    })
                .show()
            return
        }

        // Premium users save freely; others need a positive DeleteLocationsItem count, which the
        // save thread lowers by one, otherwise showRewardedAd is called. Example: a count of 1
        // saves and leaves 0, so the next save goes to showRewardedAd.
        if(checkPremiumAddon()){
            saveDeleteLocations()
        }else{
            val itemCount = AppPreferences["DeleteLocationsItem"] as Int
            if(itemCount > 0){
                saveDeleteLocations()
            }else{
                showRewardedAd()
            }
        }
    }

    fun saveDeleteLocations(){
        // Held so the background thread can post back through runOnUiThread.
        val activity = this
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.delete_locations_save_confirm))
            .setPositiveButton(resources.getString(R.string.ok),
                { dialog, which ->
                    isNowDeleteLocationsSave = true
                    // Filtering runs off the UI thread; the lock flag was set just before and
                    // stays true until the UI-thread block ends.
                    thread(start = true) {
                        val startTime = System.currentTimeMillis()

                        val filterdGPSLocations = ArrayList<GPSLocation>()

                        // Keeps each location whose index is not marked, in order; marks [1,3]
                        // over 5 points keep indices 0, 2 and 4, the same set the preview drew.
                        for (i in 0..gpsLog!!.locations.size-1) {
                            var isSkip = false
                            for(idx in deleteLocationIndexList){
                                if(i == idx){
                                    isSkip = true
                                    break
                                }
                            }
                            if(isSkip){
                                continue
                            }
                            filterdGPSLocations.add(gpsLog!!.locations[i])
                        }
                        // Replaces the list on the shared log object, so later editor reads index
                        // into the shorter list.
                        gpsLog!!.locations = filterdGPSLocations

                        val endTime = System.currentTimeMillis()
                        val spentTimeSaveDb = endTime - startTime
                        Log.d("debug", "delete locations: spent time [Server] = " + spentTimeSaveDb + "ms")

                        // The count drops only after a confirmed save has filtered, so cancelling
                        // the confirmation costs nothing.
                        if(checkPremiumAddon()){
                            //動作なし
                        }else{
                            var itemCount = AppPreferences["DeleteLocationsItem"] as Int
                            itemCount -= 1
                            AppPreferences["DeleteLocationsItem"] = itemCount
                        }

                        // メインスレッドで処理を実行
                        activity.runOnUiThread {
                            // The marks are cleared after redrawing because their indices referred
                            // to the old list; the slider maximum is then set to the new last
                            // index.
                            changeDeleteLocationsFlag()
                            setPolylineNew2()
                            deleteLocationIndexList = ArrayList<Int>()

                            changeDeleteLocationsSlider()
                            deleteLocationsSlider.max = gpsLog!!.locations.size - 1

                            Toast.makeText(applicationContext, resources.getString(R.string.delete_locations_save_done), Toast.LENGTH_SHORT)
                                .show()
                            // Cleared last so handlers stay blocked until the redraw and slider
                            // update are done.
                            isNowDeleteLocationsSave = false
                        }
                    }
                })
            .setNegativeButton(resources.getString(R.string.cancel),
                { dialog, which ->
                })
            .show()
    }

    /**
     * Moves one point back, then syncs the index and map through changeDeleteLocationsSlider.
     */
    fun tapDeleteLocationsBackward() {                                      //delete locations backward button
        if(isNowDeleteLocationsSave){
            return
        }
        var currentIndex = deleteLocationsSlider.progress
        deleteLocationsSlider.progress = currentIndex-1
        changeDeleteLocationsSlider()
    }

    /**
     * Moves one point forward, then syncs the index and map the same way as the backward button.
     */
    fun tapDeleteLocationsForward() {                                       //delete locations forward button
        if(isNowDeleteLocationsSave){
            return
        }
        var currentIndex = deleteLocationsSlider.progress
        deleteLocationsSlider.progress = currentIndex+1
        changeDeleteLocationsSlider()
    }

    /**
     * Toggles the current point, so tapping a marked point unmarks it. Example: marks [4,7] with
     * current 7 find position 1, so the marker at position 1 and the entry 7 are removed, leaving
     * [4].
     */
    fun tapDeleteLocationsDelete() {                                        //delete locations delete button
        if(isNowDeleteLocationsSave){
            return
        }
        val index = deleteLocationIndexList.indexOf(currentDeleteLocationIndex)
        if (index != -1){
            Log.d("debug", "index:" +index)
            // すでにリストに追加されていたら
            // マーカ削除 と インデクスリスト削除
            deleteLocationMarkers[index].remove()
            deleteLocationMarkers.removeAt(index)
            deleteLocationIndexList.removeAt(index)
        }else{
            // リストにないので
            // インデクスリスト追加　と　マーカ追加
            deleteLocationIndexList.add(currentDeleteLocationIndex)

            // The delete pin image is loaded once and reused for every marked point.
            if(deleteLocationBitmap == null) {
                deleteLocationBitmap = BitmapDescriptorFactory.fromResource(R.drawable.delete_location_pin_1x)
            }

            val startPosition = LatLng(gpsLog!!.locations[currentDeleteLocationIndex].location.latitude, gpsLog!!.locations[currentDeleteLocationIndex].location.longitude)

            // マーカを追加する
            val marker = map.addMarker(
                MarkerOptions()
                    .position(startPosition)
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(deleteLocationBitmap)
            )

            // addMarker is typed as nullable here, so only a returned marker is stored.
            if(marker != null) {
                deleteLocationMarkers.add(marker)
            }
        }
    }

    /**
     * Offers two choices: sending opens NotoGPSArtDialog with the current map bearing, and the
     * about item opens the resource URL in a viewer app only if some activity can handle it.
     */
    fun exportFileToEmail(){
        val fileSource = arrayOf<CharSequence>(resources.getString(R.string.noto_send), resources.getString(R.string.noto_about))
        val activity = this

        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setItems(fileSource,
                { dialog, which ->
                    val selectedString = fileSource[which]
                    // Choices are matched by their displayed text, so the two string resources
                    // must stay distinct.
                    if(selectedString == resources.getString(R.string.noto_send)){
                        val dialog = NotoGPSArtDialog()
                        val bundle = Bundle().apply {
                            // toInt drops the fraction, so a bearing of 271.9 degrees is passed as
                            // 271.
                            putInt(NotoGPSArtDialog.MAP_BEARING, map.cameraPosition.bearing.toInt())
                        }
                        dialog.arguments = bundle
                        dialog.show(supportFragmentManager, "")
                    }else if(selectedString == resources.getString(R.string.noto_about)) {
                        val uri = Uri.parse(resources.getString(R.string.noto_about_url))
                        val intent = Intent(Intent.ACTION_VIEW, uri)

                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                })
            .setNegativeButton("キャンセル",
                { dialog, which ->
                    Log.d("debug", "map heading:" + map.cameraPosition.bearing)
                    dialog.cancel()
                })
            .show()

    }



    /**
     * Builds the message body from the dialog fields and passes it, with the event text, to
     * createAndSendEmail. The greeting word follows the name for a Japanese device locale and
     * comes before it otherwise.
     */
    override fun onNotGPSArtDialogPositiveClick(dialog: NotoGPSArtDialog) {
        var email_name = dialog.nameText
        var event_id = dialog.eventText

        var title = email_name
        // Resources.getSystem reads the device locale rather than the app's own configuration, and
        // equality with Locale.JAPAN needs both language ja and country JP.
        if(Resources.getSystem().configuration.locales[0] == Locale.JAPAN){
            title = title + " " + resources.getString(R.string.noto_send_dear)
        }else{
            title = resources.getString(R.string.noto_send_dear) + " " + title
        }

        var local_body:String = ""

        local_body = local_body + title + "\n\n" + resources.getString(R.string.noto_send_body1)

        // Name and event lines appear only when non-empty, while the turn line is always added.
        if (email_name.length > 0)
            local_body = local_body + "name:" + email_name + "\n"

        if (event_id.length > 0)
            local_body = local_body + "event:" + dialog.eventText + "\n"

        // The bearing is the dialog's mapBearing; exportFileToEmail fills the MAP_BEARING argument
        // from the camera before showing the dialog.
        var orientaion = dialog.mapBearing
        local_body = local_body + "turn:" + orientaion + "\n"

        local_body = local_body + resources.getString(R.string.noto_send_body2)

        createAndSendEmail(false, local_body, dialog.eventText)
    }
}
