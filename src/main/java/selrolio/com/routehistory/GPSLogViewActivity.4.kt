/*
 * Shows one recorded GPS log on a Google map with a detail panel, and lets the user add and edit
 * waypoints, with rewarded ads adding location-deletion credits. onMapReady styles the map and
 * wires the marker and long-press handlers that open waypoint dialogs, then waits for the first
 * layout pass before calling setupMap. When a launched activity returns with request 1250, the
 * log, its locations and its waypoints are reloaded on worker threads, and the map and text are
 * refreshed on the main thread through handler. isGpsLogLoad and isRunGlobalLayoutListener
 * together decide when drawing and waypoint registration may happen.
 */
package selrolio.com.routehistory

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Dialog.EditTagDialog
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.NotoGPSArtDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.data.GPSLogOnGPSLocation
import selrolio.com.routehistory.data.initGPSLogOnGPSLocation
import selrolio.com.routehistory.functions.checkDarkMode
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import java.io.File
import kotlin.concurrent.thread

/**
 * Besides the map callback, it listens to four dialogs, whose result callbacks are how waypoint,
 * tag and log edits come back into this activity.
 */
class GPSLogViewActivity : AppCompatActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener, EditWaypointDialog.NoticeDialogListener, RegisterWaypointDialog.NoticeDialogListener, EditTagDialog.NoticeDialogListener, NotoGPSArtDialog.NoticeDialogListener {
    /**
     * Name of a file in filesDir that onActivityResult deletes whenever any activity started for a
     * result returns.
     */
    private var gpxFileName = ""

    /**
     * Null until loaded; the 1250 reload replaces it with a fresh object built from the database
     * row, then fills that object's locations.
     */
    var gpsLog: GPSLogOnGPSLocation? = null
    /**
     * True only after the log's locations and waypoints are loaded. It is set false at the start
     * of a reload so the long-press handler cannot register a waypoint against half-loaded data.
     */
    var isGpsLogLoad = false
    /**
     * Set by the one-shot layout listener in onMapReady. After a reload, setupMap is called
     * directly only when this is already true; otherwise that listener will call it.
     */
    var isRunGlobalLayoutListener = false
    var distance: Float = 0f
    var time: Long = 0
    /**
     * Clicks on these three markers are consumed by the marker click listener, so they never open
     * an info window.
     */
    private var userPositionMarker: Marker? = null
    private var startMarker: Marker? = null
    private var goalMarker: Marker? = null
    /**
     * Created while the activity is built on the main thread, so work posted from the loading
     * threads runs on the UI thread.
     */
    val handler = Handler()
    /**
     * Pairs each stored waypoint with its map marker, which is null until one is assigned. The
     * info-window click finds entries by comparing markers.
     */
    var waypoints = ArrayList<WayPointData>()
    /**
     * Null whenever no ad is ready: it is cleared on load failure, on dismissal and on a failed
     * show, and set again only by a successful createAndLoadRewardedAd.
     */
    var rewardedAd: RewardedAd? = null
    private var isChangeActivity = false
    /**
     * Must be assigned before setLogDetailView runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarTitle: TextView

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a change in the no-ads state made while paused takes effect
        // as soon as the activity returns.
        if (checkNoAds()) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }



    /**
     * Cleans up temporary files first. Request 1250 then reloads the whole log and its waypoints,
     * and request 1500 removes the shared image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request we"re responding to

        File(applicationContext.filesDir, gpxFileName).delete()
        isChangeActivity = false
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            // Old waypoint markers are removed and the list is cleared first; otherwise the
            // reloaded waypoints would be added beside them and leave duplicate markers.
            1250 -> {
                isGpsLogLoad = false
                for (data1 in waypoints) {
                    data1.marker?.remove()
                }
                waypoints.clear()
                // join() blocks until the row is fetched, so the second thread always adds
                // locations to the new gpsLog object, not the old one.
                thread {
                    if (gpsLog != null) {
                        gpsLog = initGPSLogOnGPSLocation(database.gpsLogDao().getById(gpsLog!!.id))
                    }
                }.join()

                thread {
                    if (gpsLog != null) {
                        // Locations are read in pages of loadLocationDataInterval using integer
                        // division. Example: a max number of 249 with an interval of 100 gives
                        // lastP 250 and lastPage 2, so offsets 0, 100 and 200 are read. A max of
                        // 199 also gives lastPage 2, and that last page is simply empty.
                        var lastP = database.gpsLogDao().getGPSLocationsMaxNoById(gpsLog!!.id) + 1
                        var lastPage = lastP / Constants.loadLocationDataInterval
                        for (j in 0..lastPage) {
                            gpsLog!!.locations.addAll(database.gpsLogDao().getGPSLocationByIdLimitOffsetFormatGPSLocation(gpsLog!!.id, Constants.loadLocationDataInterval, Constants.loadLocationDataInterval * j))
                        }

                        // Each waypoint is wrapped with a null marker; the marker is assigned only
                        // when it is drawn.
                        database.gpsLogDao().getWaypointsById(gpsLog!!.id).forEach {
                            waypoints.add(WayPointData(it, null))
                        }
                    }

                    // All view and map work goes back to the main thread. The speed-line flag and
                    // polyline thread are reset here so state from the previous load is not
                    // reused.
                    handler.post {
                        isGpsLogLoad = true
                        isGpsLogSpeedLineLoad = false
                        threadSetPolyline = null

                        // If the first layout has not happened yet, the one-shot listener in
                        // onMapReady will call setupMap itself once the data flag is already true.
                        if (isRunGlobalLayoutListener){
                            setupMap()
                        }

                        // Only the dates, distance and time are refreshed here; the title, memo
                        // and toolbar keep their current text, unlike in setLogDetailView.
                        val startDate = getDateTime(gpsLog!!.logStartDate)
                        val endDate = getDateTime(gpsLog!!.logEndDate)
                        logDetail.findViewById<TextView>(R.id.start_date).text = resources.getString(R.string.start_date) + startDate
                        logDetail.findViewById<TextView>(R.id.end_date).text = resources.getString(R.string.end_date) + endDate
                        logDetail.findViewById<TextView>(R.id.distance).text = resources.getString(R.string.distance) + getDistanceString(gpsLog!!.distance)
                        logDetail.findViewById<TextView>(R.id.time).text = resources.getString(R.string.time) + getHHmmssString(gpsLog!!.time)
                    }
                }
            }

            1500 -> {
                val sharedImage= File(applicationContext.filesDir, "share.jpg")
                sharedImage.delete()
            }
        }
    }

    /**
     * Shows the title in the toolbar when one is set, and otherwise the formatted start date. It
     * does nothing while gpsLog is null.
     */
    fun setLogDetailView(){
        if (gpsLog == null) return

        val startDate = getDateTime(gpsLog!!.logStartDate)
        val endDate = getDateTime(gpsLog!!.logEndDate)
        if (gpsLog!!.title != null) {
            toolbarTitle.text = gpsLog!!.title
            logDetail.findViewById<EditText>(R.id.title_edit).setText(gpsLog!!.title)
        } else {
            toolbarTitle.text = startDate
        }
        logDetail.findViewById<TextView>(R.id.start_date).text = resources.getString(R.string.start_date) + startDate
        logDetail.findViewById<TextView>(R.id.end_date).text = resources.getString(R.string.end_date) + endDate
        logDetail.findViewById<TextView>(R.id.distance).text = resources.getString(R.string.distance) +getDistanceString(gpsLog!!.distance)
        logDetail.findViewById<TextView>(R.id.time).text = resources.getString(R.string.time) + getHHmmssString(gpsLog!!.time)
        logDetail.findViewById<EditText>(R.id.memo_edit).setText(gpsLog!!.memo)
    }

    /**
     * Loading is asynchronous. rewardedAd is set only inside the callback, so showRewardedAd
     * called before loading finishes takes the "not loaded" branch.
     */
    fun createAndLoadRewardedAd(){
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
            }

            override fun onAdLoaded(ad: RewardedAd) {
                Log.d("debug Ad", "RewardedAd was loaded.")
                rewardedAd = ad
            }
        })
    }

    /**
     * Attaches the full-screen callbacks first, then asks for confirmation before showing. The
     * reward adds deletion credits, and dismissing the ad runs the pending deletion.
     */
    private fun showRewardedAd() {


        if (rewardedAd != null) {
            // A rewarded ad can be shown only once, so both dismissal and a failed show clear
            // rewardedAd and start loading the next ad.
            rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("debug Ad", "Ad was clicked.")
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d("debug Ad", "Ad dismissed fullscreen content.")
                    rewardedAd = null
                    createAndLoadRewardedAd()

                    // 広告終了後にデータ削除を実行
                    var deleteItemNum = AppPreferences.get("DeleteLocationsItem") as Int
                    // saveDeleteLocations runs only if at least one deletion credit is stored.
                    // This reads the same preference that the reward listener below writes.
                    if (deleteItemNum > 0) {
                        saveDeleteLocations()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    Log.e("debug Ad", "Ad failed to show fullscreen content.")
                    rewardedAd = null
                    createAndLoadRewardedAd()
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("debug Ad", "Ad recorded an impression.")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("debug Ad", "Ad showed fullscreen content.")
                }
            }
        }

        if (rewardedAd != null) {

            var activity: GPSLogViewActivity = this

            AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.rewardedAd_show_confirmation_title))
                    .setMessage(resources.getString(R.string.delete_locations_rewardedad_will_show_confirm))
                    .setNegativeButton(resources.getString(R.string.cancel)) { dialog, id ->
                    }
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                        rewardedAd?.let {
                            // The reward listener adds the ad's reward amount to the stored
                            // deletion credits and saves the result to preferences.
                            it.show(activity, OnUserEarnedRewardListener { rewardItem ->
                                // Handle the reward.
                                Log.d("debug Ad", "Reward Get")
                                val rewardAmount = rewardItem.amount
                                var deleteItemNum = AppPreferences.get("DeleteLocationsItem") as Int

                                // A negative stored count is first clamped to zero. For example, a
                                // stored value of -2 with a reward of 1 saves 1, not -1.
                                if (deleteItemNum < 0){
                                    deleteItemNum = 0
                                }
                                deleteItemNum += rewardAmount
                                AppPreferences.set("DeleteLocationsItem", deleteItemNum, true)
                            })
                        }
                    }
                    .show()
        } else {
            // Shown when no ad was ready, either because loading failed or because it has not
            // finished yet.
            Log.d("debug Ad", "The rewarded ad wasn't ready yet.")
            // ネットから読み込めなかった際にエラーメッセージ
            AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.rewardedAd_not_loaded_title))
                    .setMessage(resources.getString(R.string.rewardedAd_not_loaded_message))
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                    }
                    .show()
        }
    }


    /**
     * Sets up map style, type and listeners, then defers setupMap until the window's first layout
     * pass.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        map = googleMap
        val appPreferences = application

        val darkMode = checkDarkMode(appPreferences)

        // The style resource is chosen from checkDarkMode so the map matches the app theme.
        if (darkMode) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark))
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        }
        map.setIndoorEnabled(false)

        // The stored preference value is applied directly as the GoogleMap map type constant.
        val mapType = AppPreferences.get("MapType") as Int

        map.mapType = mapType

        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // getInfoWindow returns null, so the Maps API keeps its default window frame and uses
            // this view as the contents. The colors are set explicitly so the text stays readable
            // on that white frame.
            override fun getInfoContents(p0: Marker): View {
                val localInflater: LayoutInflater = layoutInflater

                val view = localInflater.inflate(R.layout.waypoint_info_window, null)
                view.findViewById<TextView>(R.id.title).text = p0.title.toString()
                view.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)
                view.findViewById<TextView>(R.id.description).text = p0.snippet.toString()
                view.findViewById<TextView>(R.id.description).setTextColor(Color.GRAY)

                return view
            }

            override fun getInfoWindow(p0: Marker): View? {
                return null
            }
        })

        // markerのinfowindowタッチ時
        map.setOnInfoWindowClickListener {
            // Only markers found in waypoints open the edit dialog; a click on any other marker's
            // window does nothing.
            waypoints.find {w-> w.marker ==it  }?.let {
                val dialogFragment = EditWaypointDialog()
                val args = Bundle()

                args.putSerializable(EditWaypointDialog.WAYPOINTDATA, it.waypoint)

                dialogFragment.arguments = args
                dialogFragment.show(supportFragmentManager, "edit_waypoint")
            }
        }

        // markerタッチ時
        map.setOnMarkerClickListener {
            // Returning true consumes the click and skips the default behaviour of opening the
            // info window and centering the camera. Waypoint markers return false and keep it.
            if (userPositionMarker == it||
                    goalMarker == it||
                    startMarker == it
            ){
                return@setOnMarkerClickListener true
            }
            return@setOnMarkerClickListener false
        }


        // map長押し時
        map.setOnMapLongClickListener {
            // Long presses are ignored until loading finishes and while waypoints are hidden by
            // preference.
            if (!isGpsLogLoad) {
                return@setOnMapLongClickListener
            }

            val WaypointVisible = AppPreferences.get("WaypointsVisible") as Boolean
            if (!WaypointVisible) {
                return@setOnMapLongClickListener
            }

            // A Location needs a provider name. The pressed point has no recorded altitude or fix
            // time, so it gets 0 and the current time.
            var loc = Location("dummy")
            loc.latitude = it.latitude
            loc.longitude = it.longitude
            loc.altitude = 0.0
            loc.time = System.currentTimeMillis()

            Log.d("dummy loc", loc.toString())

            // 座標登録ダイアログを開く
            if (gpsLog!= null) {

                // The dialog receives the pressed location and the log id it will register the
                // waypoint under.
                val dialogFragment = RegisterWaypointDialog()
                val args = Bundle()
                args.putParcelable(RegisterWaypointDialog.LOCATION, loc)
                args.putString(RegisterWaypointDialog.ID, gpsLog?.id)
                dialogFragment.arguments = args
                dialogFragment.show(supportFragmentManager, "register_waypoint")
            }



        }

        // ワンタイムのlistenerを作成
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Removing the listener on its first call makes setupMap run only once from here;
            // later redraws after a reload come from onActivityResult.
            override fun onGlobalLayout() {
                // 最初のレイアウトが終わったら
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                isRunGlobalLayoutListener = true
                setupMap()
            }
        })
    }

    companion object

}
