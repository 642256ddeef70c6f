// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not available here).
// An androidx Fragment whose view is a plain View that draws the GoogleMap's polylines and markers
// (Web Mercator around the camera, no tiles). getMapAsync hands over the map on the main thread.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.pow

open class SupportMapFragment : Fragment() {

    private val map: GoogleMap by lazy { GoogleMap(this) }

    /**
     * This view only paints polylines, markers and the open info window on a flat colour, while
     * the library's fragment shows a real map with tiles.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapDrawView(inflater.context, map)

    /** Calls [callback] with this fragment's map once the current main-thread work is done. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SupportMapFragment = SupportMapFragment()
    }
}

internal class MapDrawView(context: Context, private val map: GoogleMap) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawables = HashMap<Int, Drawable?>()
    private val density = resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(backgroundColor())
        val worldSize = GoogleMap.TILE_DP * density * 2.0.pow(map.cameraPosition.zoom.toDouble())

        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        for (line in map.polylines.toList()) {
            if (!line.isVisible || line.points.isEmpty()) continue
            val path = Path()
            line.points.forEachIndexed { i, p ->
                val (x, y) = project(p, worldSize)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            paint.color = line.color
            paint.strokeWidth = line.width
            canvas.drawPath(path, paint)
        }

        paint.style = Paint.Style.FILL
        for (marker in map.markers.toList()) {
            if (!marker.isVisible) continue
            val (x, y) = project(marker.position, worldSize)
            canvas.save()
            canvas.rotate(marker.rotation, x, y)
            val icon = marker.icon
            val bitmap = icon?.bitmap
            val drawable = icon?.resourceId?.takeIf { it != 0 }?.let { id ->
                drawables.getOrPut(id) { try { context.getDrawable(id) } catch (e: Exception) { null } }
            }
            when {
                bitmap != null -> canvas.drawBitmap(
                    bitmap, x - marker.anchorU * bitmap.width, y - marker.anchorV * bitmap.height, null
                )
                drawable != null -> {
                    val w = drawable.intrinsicWidth.takeIf { it > 0 } ?: (24 * density).toInt()
                    val h = drawable.intrinsicHeight.takeIf { it > 0 } ?: (24 * density).toInt()
                    val left = (x - marker.anchorU * w).toInt()
                    val top = (y - marker.anchorV * h).toInt()
                    drawable.setBounds(left, top, left + w, top + h)
                    drawable.draw(canvas)
                }
                else -> {
                    // Default pin: a disc in the marker's hue standing on its point
                    val r = 7 * density
                    paint.color = Color.HSVToColor(floatArrayOf(icon?.hue ?: 0f, 1f, 1f))
                    canvas.drawCircle(x, y - r, r, paint)
                }
            }
            canvas.restore()
        }

        val window = map.infoWindowView
        val open = map.infoWindowMarker
        if (window != null && open != null && open.isVisible) {
            val (x, y) = project(open.position, worldSize)
            window.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            )
            window.layout(0, 0, window.measuredWidth, window.measuredHeight)
            canvas.save()
            canvas.translate(x - window.measuredWidth / 2f, y - 16 * density - window.measuredHeight)
            window.draw(canvas)
            canvas.restore()
        }
    }

    /** Screen position of [p] with the camera target in the middle of the view. */
    private fun project(p: LatLng, worldSize: Double): Pair<Float, Float> {
        // Points are placed from the camera target and zoom only, so the camera's tilt and bearing
        // are ignored, although the library's map applies both.
        val camera = map.cameraPosition.target
        var dLng = p.longitude - camera.longitude
        if (dLng >= 180) dLng -= 360 else if (dLng < -180) dLng += 360
        val x = width / 2.0 + dLng / 360.0 * worldSize
        val y = height / 2.0 - (GoogleMap.mercatorY(p.latitude) - GoogleMap.mercatorY(camera.latitude)) / (2 * PI) * worldSize
        return Pair(x.toFloat(), y.toFloat())
    }

    /**
     * Each map type gets one flat colour where the library draws tiles or imagery, and any other
     * type value uses the style's geometry colour or a fixed default.
     */
    private fun backgroundColor(): Int = when (map.mapType) {
        GoogleMap.MAP_TYPE_NONE -> Color.rgb(0xf0, 0xf0, 0xf0)
        GoogleMap.MAP_TYPE_SATELLITE -> Color.rgb(0x2e, 0x3b, 0x2a)
        GoogleMap.MAP_TYPE_HYBRID -> Color.rgb(0x33, 0x40, 0x2f)
        GoogleMap.MAP_TYPE_TERRAIN -> Color.rgb(0xdd, 0xe6, 0xc9)
        else -> styleGeometryColor() ?: Color.rgb(0xe9, 0xe5, 0xdc)
    }

    /** The colour a map style gives to all geometry (an entry with no featureType), if any. */
    private fun styleGeometryColor(): Int? {
        val json = map.mapStyle?.json ?: return null
        return try {
            val rules = JSONArray(json)
            (0 until rules.length()).map { rules.getJSONObject(it) }
                .filter { !it.has("featureType") && it.optString("elementType") == "geometry" }
                .flatMap { rule -> rule.optJSONArray("stylers")?.let { s -> (0 until s.length()).map { s.getJSONObject(it) } } ?: emptyList() }
                .firstOrNull { it.has("color") }
                ?.let { Color.parseColor(it.getString("color")) }
        } catch (e: Exception) {
            null
        }
    }
}
