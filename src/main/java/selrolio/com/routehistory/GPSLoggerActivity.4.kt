package selrolio.com.routehistory

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import selrolio.com.routehistory.CustomView.ShareLocationSettings
import selrolio.com.routehistory.Dialog.EditWaypointDialog
import selrolio.com.routehistory.Dialog.RegisterWaypointDialog
import selrolio.com.routehistory.functions.checkDarkMode
import selrolio.com.routehistory.functions.checkNowRecording
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Start
import selrolio.com.routehistory.global.WayPointData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Map screen for recording: starts the location service, listens for its local broadcasts, draws
 * the user marker and track, and opens the waypoint register and edit dialogs.
 */
class GPSLoggerActivity : AppCompatActivity(), OnMapReadyCallback,
    RegisterWaypointDialog.NoticeDialogListener,
    EditWaypointDialog.NoticeDialogListener {

    // maps
    private var didInitialZoom = false
    /**
     * Cleared in onResume. A long press on the map registers a waypoint only while this is false.
     */
    private var isBackground = false
    /**
     * While true, setMapCenter stops following new fixes after the first zoom. Only user gestures
     * and marker taps lead to blockingZoom().
     */
    private var isBlockingAutoCenter = false
    /**
     * Assigned only in onMapReady. Methods that can run earlier check isInitialized first.
     */
    protected lateinit var map: GoogleMap
    lateinit var shareLocationSettings: ShareLocationSettings
    /**
     * Picked once, on the first draw, from headingUpFlag. Changing headingUpFlag later does not
     * swap the icon because the descriptor stays cached.
     */
    private var userPositionBitmapDescriptor: BitmapDescriptor? = null
    /**
     * Created on the first fix and moved after that. Taps on it are consumed by the marker click
     * listener.
     */
    private var userPositionMarker: Marker? = null
    private var headingUpFlag = false
    /**
     * The info window click handler looks up the clicked marker here. A marker that is not in this
     * list opens no edit dialog.
     */
    private var waypoints: ArrayList<WayPointData> = ArrayList()

    // service
    private val connection = Connection()
    private val locationUpdateReceiver = LocationUpdateReceiver()

    // resume
    override fun onResume() {
        Log.d("debug", "onResume")
        isBackground = false
        super.onResume()
    }

    // option menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.logger, menu)

        //menu color
        for (i in 0 until menu!!.size()) {
            val drawable = menu.getItem(i).icon
            if (drawable != null) {
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // users of the same icon resource.
                drawable.mutate()
                drawable.setTint(
                    ContextCompat.getColor(
                        this,
                        R.color.textColorPrimary
                    )
                )
            }

            // Share settings are hidden when Start.auth has no signed-in user.
            if (Start.auth.currentUser == null && menu.getItem(i).itemId == R.id.shareLocationSettings) {
                menu.getItem(i).isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    // option menu select
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.shareLocationSettings -> {
                // A fade-in starts from alpha 0, so the view must be made VISIBLE before it
                // animates.
                if (shareLocationSettings.visibility != View.VISIBLE) {
                    shareLocationSettings.alpha = 0.0f
                    shareLocationSettings.visibility = View.VISIBLE
                    shareLocationSettings.animate().alpha(1.0f).setDuration(200)
                } else {
                    // The view stays VISIBLE until the fade ends and only then becomes GONE. A tap
                    // during the fade takes this branch again.
                    shareLocationSettings.animate().alpha(0.0f).setDuration(200)
                        .withEndAction { shareLocationSettings.visibility = View.GONE }
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // darkmode
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Colours are read again from resources so the views pick up the day or night values for
        // the new configuration.
        super.onConfigurationChanged(newConfig)

        tb.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
        tb.setTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )

        val drawable = tb.navigationIcon
        if (drawable != null) {
            drawable.setTint(
                ContextCompat.getColor(
                    this,
                    R.color.textColorPrimary
                )
            )
        }
        window.statusBarColor =
            ContextCompat.getColor(
                this,
                R.color.colorPrimaryDark
            )

        startButton.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )
        endButton.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )
        startButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )
        endButton.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )

        distanceText.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )
        timeText.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorPrimary
            )
        )
        distanceText.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )
        timeText.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.buttonBackground
            )
        )

        // Configuration can change before onMapReady. Until then only the views are restyled, and
        // onMapReady picks the style itself.
        if (this::map.isInitialized) {
            if (checkDarkMode(application)) {
                map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this,
                        R.raw.map_style_dark
                    )
                )
            } else {
                map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this,
                        R.raw.map_style
                    )
                )
            }
        }
    }

    // adjust response to permissions
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == appRequestCode) {
            Log.d("debug", "A")
            // grantResults is empty when the request was interrupted, and that case is treated as
            // a denial. On a grant, checkPermission runs again and now starts the service.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermission()
            } else {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.permission_error_title))
                    .setMessage(resources.getString(R.string.permission_error_message))
                    .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                    .show()
            }
        } else {
            // Results for any other request code also show the permission error.
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.permission_error_title))
                .setMessage(resources.getString(R.string.permission_error_message))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ -> }
                .show()
        }
    }

    // check permissions
    private fun checkPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocationManagerService()
        } else if (Build.VERSION.SDK_INT >= 29) { // android10
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                appRequestCode
            )
        } else { // under android10
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                appRequestCode
            )
        }
    }

    // location record service
    private fun startLocationManagerService() {
        locationManagerService = Intent(this, LocationManagerService::class.java)
        // API 26 and later must use startForegroundService, and the service then has to call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(locationManagerService)
        } else {
            startService(locationManagerService)
        }
        // The service is started before it is bound, so it keeps running after this activity
        // unbinds.
        bindService(locationManagerService, connection, Context.BIND_AUTO_CREATE)
        // Only the two service actions are delivered to the receiver.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(locationUpdateReceiver, IntentFilter().apply {
                addAction(LocationManagerServiceBroadcastActionName.DO_GET_LOCATION.toString())
                addAction(LocationManagerServiceBroadcastActionName.DO_REC_LOCATION.toString())
            })
    }

    // prepare map
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        //map style
        if (checkDarkMode(application)) {
            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark)
            )
        } else {
            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)
            )
        }

        // get default location
        map.isIndoorEnabled = false
        val lat = AppPreferences["LastLocationLatitude"] as String
        val latitude = lat.toDouble()
        val lng = AppPreferences["LastLocationLongitude"] as String
        val longitude = lng.toDouble()
        val location = LatLng(latitude, longitude)
        map.moveCamera(CameraUpdateFactory.newLatLng(location))

        //setting map type
        map.mapType = AppPreferences["MapType"] as Int

        //change map text color
        changeMapTextColor()

        //marker info window
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            override fun getInfoWindow(markers: Marker): View? {
                // Returning null keeps the default frame and background, and getInfoContents
                // supplies only the inner content.
                return null // default window's background and margin
            }

            override fun getInfoContents(marker: Marker): View {
                val view = layoutInflater.inflate(
                    R.layout.waypoint_info_window,
                    null
                )

                // toString() on a null title or snippet shows the text "null".
                view.findViewById<TextView>(R.id.title).text = marker.title.toString()
                view.findViewById<TextView>(R.id.title).setTextColor(Color.BLACK)

                view.findViewById<TextView>(R.id.description).text =
                    marker.snippet.toString()
                view.findViewById<TextView>(R.id.description).setTextColor(Color.GRAY)

                return view
            }
        })

        //click info window
        map.setOnInfoWindowClickListener {
            val data = waypoints.find { way -> way.marker == it }

            if (data != null) {
                //set bundle
                val dialog = EditWaypointDialog()
                val bundle = Bundle()
                bundle.putSerializable(EditWaypointDialog.WAYPOINTDATA, data.waypoint)
                dialog.arguments = bundle
                //show
                dialog.show(supportFragmentManager, "edit_waypoint")
            }
        }

        //click marker
        map.setOnMarkerClickListener {
            // Returning true consumes the tap, so the user marker shows no info window and the
            // camera does not move.
            if (it == userPositionMarker) {
                return@setOnMarkerClickListener true
            }

            blockingZoom()

            // Returning false keeps the default behaviour of centring on the marker and opening
            // its info window.
            return@setOnMarkerClickListener false
        }

        //long click map
        map.setOnMapLongClickListener {
            //check recording now
            if (LocationManagerService.gpsLog != null && !isBackground) {

                //latlng to location
                val dummyLocation = Location("dummy")
                // The pressed point becomes a Location: altitude 0, time set to now, with no
                // accuracy, speed or bearing.
                dummyLocation.latitude = it.latitude
                dummyLocation.longitude = it.longitude
                dummyLocation.altitude = 0.toDouble()
                dummyLocation.time = System.currentTimeMillis()
                Log.d("dummy loc", dummyLocation.toString())

                // gpsLog is read again because it is a shared static value. Its id tells the
                // dialog which log the waypoint belongs to.
                if (LocationManagerService.gpsLog != null) {
                    //set bundle
                    val dialog = RegisterWaypointDialog()
                    val bundle = Bundle()
                    bundle.putParcelable(RegisterWaypointDialog.LOCATION, dummyLocation)
                    bundle.putString(RegisterWaypointDialog.ID, LocationManagerService.gpsLog?.id)
                    dialog.arguments = bundle
                    //show
                    dialog.show(supportFragmentManager, "register_waypoint")
                }
            }
        }

        //wait for the map to draw
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                //make sure you only run once
                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Records that the first layout pass has happened.
                runGlobalLayoutListener = true

                //draw the old log once it has loaded
                if (oldLogLoadingFinished) {
                    addOldPolyline()
                    addWaypoints()
                }

                //draw the added log once it has loaded
                if (addLogLoadingFinished) {
                    addPolyline()
                    addWaypoints()
                }

                //draw the path when there is a recording
                if (checkNowRecording()) {
                    addPolyline()
                    addWaypoints()
                }
            }
        })

        Log.d("id", "onMapReady")

        //block zoom when the user moves the map
        map.setOnCameraMoveStartedListener {
            //Reasons why map movement started
            if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                // Only user gestures block auto-centring. Camera moves made by setMapCenter report
                // another reason and leave following on.
                blockingZoom()
            }
        }
    }

    // text color that fits the map type
    private fun changeMapTextColor() {
        if (!this::map.isInitialized) return

        when (map.mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> {
                if (checkDarkMode(application)) {
                    // On the normal map the dark style gets white text and the light style gets
                    // dark grey. Satellite imagery always gets white.
                    gpsAccuracy.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    gpsAccuracy.setTextColor(Color.parseColor("#202020"))
                }
            }
            GoogleMap.MAP_TYPE_HYBRID -> gpsAccuracy.setTextColor(Color.parseColor("#ffffff"))
            GoogleMap.MAP_TYPE_SATELLITE -> gpsAccuracy.setTextColor(Color.parseColor("#ffffff"))
            GoogleMap.MAP_TYPE_TERRAIN -> gpsAccuracy.setTextColor(Color.parseColor("#202020"))
            else -> gpsAccuracy.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.textColorPrimary
                )
            )
        }
    }

    // set map's center
    private fun setMapCenter(location: Location) {
        if (!this::map.isInitialized) return

        val latLng = LatLng(location.latitude, location.longitude)

        // Only the first fix sets zoom 15. Later fixes keep the user's zoom and tilt and only move
        // the centre.
        if (didInitialZoom) {

            if (!isBlockingAutoCenter) {
                // Heading-up turns the map to location.bearing, which is 0 when the fix has no
                // bearing.
                if (headingUpFlag) {
                    map.moveCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(
                                latLng,
                                map.cameraPosition.zoom,
                                map.cameraPosition.tilt,
                                location.bearing
                            )
                        )
                    )
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                }
            }

        } else {
            // Set before the camera moves, so every later fix takes the branch that keeps the
            // zoom.
            didInitialZoom = true

            if (headingUpFlag) {
                map.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            latLng,
                            15.0f,
                            map.cameraPosition.tilt,
                            location.bearing
                        )
                    )
                )
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
            }
        }
    }

    // user's position
    private fun drawUserPosition(location: Location) {
        if (!this::map.isInitialized) return

        val latLng = LatLng(location.latitude, location.longitude)

        if (userPositionBitmapDescriptor == null) {
            if (headingUpFlag) {
                userPositionBitmapDescriptor = BitmapDescriptorFactory.fromResource(
                    R.drawable.user_position_direction1x
                )
            } else {
                userPositionBitmapDescriptor = BitmapDescriptorFactory.fromResource(
                    R.drawable.gpsuserlocationpin_1x
                )
            }
        }

        // An existing marker is moved and rotated rather than added again, which avoids stacking
        // duplicate markers.
        if (userPositionMarker != null) {
            userPositionMarker?.let {
                it.position = latLng
                it.rotation = location.bearing
            }
        } else {
            userPositionMarker = map.addMarker(MarkerOptions().apply {
                position(latLng)
                // A flat marker anchored at its centre lies on the map and turns around its middle
                // to match the bearing.
                flat(true)
                anchor(0.5f, 0.5f)
                rotation(location.bearing)
                icon(userPositionBitmapDescriptor)
            })
        }
    }

}
