// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not available here).
// No tiles: the map keeps the markers, polylines, camera, map type, style and listeners the app
// gives it (public, so a test can read them back), and its fragment's view draws the lines and
// markers on a plain background. The *Click/gesture functions at the end let a test act as the user.
package com.google.android.gms.maps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

class GoogleMap internal constructor(private val fragment: SupportMapFragment) {

    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    private var nextId = 0

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f)
        private set

    var mapType: Int = MAP_TYPE_NORMAL
        set(value) {
            field = value
            redraw()
        }

    @set:JvmName("setIndoorEnabledProperty")
    var isIndoorEnabled: Boolean = true

    // Read-only views of what the set* calls below were given (separate names: a Kotlin setter
    // would clash with those calls).
    private var style: MapStyleOptions? = null
    private var adapter: InfoWindowAdapter? = null
    private var markerClick: OnMarkerClickListener? = null
    private var infoWindowClick: OnInfoWindowClickListener? = null
    private var mapLongClick: OnMapLongClickListener? = null
    private var cameraMoveStarted: OnCameraMoveStartedListener? = null

    /** Style last accepted by setMapStyle, or null. */
    val mapStyle: MapStyleOptions? get() = style
    val infoWindowAdapter: InfoWindowAdapter? get() = adapter
    val onMarkerClickListener: OnMarkerClickListener? get() = markerClick
    val onInfoWindowClickListener: OnInfoWindowClickListener? get() = infoWindowClick
    val onMapLongClickListener: OnMapLongClickListener? get() = mapLongClick
    val onCameraMoveStartedListener: OnCameraMoveStartedListener? get() = cameraMoveStarted

    /** Marker whose info window is open, and the view built for it (adapter's or a default). */
    var infoWindowMarker: Marker? = null
        private set
    var infoWindowView: View? = null
        private set

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(this, options, "m" + nextId++)
        markers.add(marker)
        redraw()
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Polyline(this, options, "pl" + nextId++)
        polylines.add(polyline)
        redraw()
        return polyline
    }

    fun moveCamera(update: CameraUpdate) {
        onCameraMoveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        cameraPosition = update.move(this)
        redraw()
    }

    /** Returns false and keeps the old style when the JSON is not a style array; null clears it. */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        if (style != null) {
            try {
                JSONArray(style.json)
            } catch (e: Exception) {
                return false
            }
        }
        this.style = style
        redraw()
        return true
    }

    fun setIndoorEnabled(enabled: Boolean): Boolean {
        isIndoorEnabled = enabled
        return true
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        this.adapter = adapter
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClick = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClick = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        mapLongClick = listener
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        cameraMoveStarted = listener
    }

    /** Draws the map view into a bitmap on the main thread; null when the view has no size yet. */
    fun snapshot(callback: SnapshotReadyCallback) {
        Handler(Looper.getMainLooper()).post {
            val view = fragment.view
            if (view == null || view.width <= 0 || view.height <= 0) {
                callback.onSnapshotReady(null)
            } else {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                callback.onSnapshotReady(bitmap)
            }
        }
    }

    /** Asks the map view to draw again; safe from any thread. */
    fun redraw() {
        fragment.view?.postInvalidate()
    }

    internal fun openInfoWindow(marker: Marker?) {
        infoWindowMarker = marker
        infoWindowView = marker?.let { m ->
            adapter?.getInfoWindow(m) ?: adapter?.getInfoContents(m) ?: fragment.context?.let { context ->
                TextView(context).apply {
                    text = listOfNotNull(m.title, m.snippet).joinToString("\n")
                    setBackgroundColor(0xffffffff.toInt())
                    setTextColor(0xff202020.toInt())
                    setPadding(16, 8, 16, 8)
                }
            }
        }
        redraw()
    }

    /** Camera that shows [bounds] centred, as large as fits in the map view less [padding] pixels. */
    internal fun cameraFor(bounds: LatLngBounds, padding: Int): CameraPosition {
        val view = fragment.view
        if (view == null || view.width <= 0 || view.height <= 0) {
            throw IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.")
        }
        val tile = TILE_DP * view.resources.displayMetrics.density
        var lngSpan = bounds.northeast.longitude - bounds.southwest.longitude
        if (lngSpan < 0) lngSpan += 360.0
        val yNorth = mercatorY(bounds.northeast.latitude)
        val ySouth = mercatorY(bounds.southwest.latitude)
        val fracX = lngSpan / 360.0
        val fracY = (yNorth - ySouth) / (2 * PI)
        val freeW = (view.width - 2 * padding).coerceAtLeast(1)
        val freeH = (view.height - 2 * padding).coerceAtLeast(1)
        val zoomX = if (fracX > 0) log2(freeW / (tile * fracX)) else MAX_ZOOM.toDouble()
        val zoomY = if (fracY > 0) log2(freeH / (tile * fracY)) else MAX_ZOOM.toDouble()
        val zoom = min(zoomX, zoomY).toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM)
        val centerLat = latitudeOfMercatorY((yNorth + ySouth) / 2)
        return CameraPosition(LatLng(centerLat, bounds.center.longitude), zoom, 0f, 0f)
    }

    // ---- for tests: act as the user ----

    /** A tap on [marker]: the listener decides; unless it consumes the tap the window opens and the camera centres. */
    fun clickMarker(marker: Marker): Boolean {
        val consumed = onMarkerClickListener?.onMarkerClick(marker) ?: false
        if (!consumed) {
            marker.showInfoWindow()
            onCameraMoveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION)
            val now = cameraPosition
            cameraPosition = CameraPosition(marker.position, now.zoom, now.tilt, now.bearing)
            redraw()
        }
        return consumed
    }

    /** A tap on the open info window. */
    fun clickInfoWindow() {
        infoWindowMarker?.let { onInfoWindowClickListener?.onInfoWindowClick(it) }
    }

    fun longClick(latLng: LatLng) {
        onMapLongClickListener?.onMapLongClick(latLng)
    }

    /** The user drags the map so that [target] is in the centre. */
    fun gestureMoveTo(target: LatLng) {
        onCameraMoveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE)
        val now = cameraPosition
        cameraPosition = CameraPosition(target, now.zoom, now.tilt, now.bearing)
        redraw()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_API_ANIMATION = 2
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    fun interface SnapshotReadyCallback {
        fun onSnapshotReady(snapshot: Bitmap?)
    }

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4

        internal const val TILE_DP = 256f
        internal const val MIN_ZOOM = 2f
        internal const val MAX_ZOOM = 21f

        /** Web Mercator y of a latitude, in radians of the world's 2π height. */
        internal fun mercatorY(latitude: Double): Double {
            val lat = Math.toRadians(latitude.coerceIn(-85.05112878, 85.05112878))
            return ln(tan(PI / 4 + lat / 2))
        }

        internal fun latitudeOfMercatorY(y: Double): Double = Math.toDegrees(2 * atan(exp(y)) - PI / 2)
    }
}
