// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not available here).
// A marker kept in GoogleMap.markers; remove() takes it out of that list.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions, val id: String) {
    var position: LatLng = options.position
        ?: throw IllegalArgumentException("no position in MarkerOptions")
        set(value) {
            field = value
            map.redraw()
        }
    var title: String? = options.title
        set(value) {
            field = value
            map.redraw()
        }
    var snippet: String? = options.snippet
        set(value) {
            field = value
            map.redraw()
        }
    var isVisible: Boolean = options.isVisible
        set(value) {
            field = value
            if (!value) hideInfoWindow()
            map.redraw()
        }
    var rotation: Float = options.rotation
        set(value) {
            field = value
            map.redraw()
        }
    var tag: Any? = null
    /**
     * Icon, flat and anchor are fixed when the marker is made here, while the SDK's Marker can
     * change them with setIcon, setFlat and setAnchor.
     */
    val icon: BitmapDescriptor? = options.icon
    val isFlat: Boolean = options.isFlat
    val anchorU: Float = options.anchorU
    val anchorV: Float = options.anchorV

    /** True while the marker is on the map. */
    val isOnMap: Boolean
        get() = map.markers.contains(this)

    val isInfoWindowShown: Boolean
        get() = map.infoWindowMarker == this

    fun remove() {
        hideInfoWindow()
        map.markers.remove(this)
        map.redraw()
    }

    fun showInfoWindow() {
        if (isOnMap && isVisible) map.openInfoWindow(this)
    }

    fun hideInfoWindow() {
        if (isInfoWindowShown) map.openInfoWindow(null)
    }

    override fun toString(): String = "Marker{id=$id, position=$position, title=$title, visible=$isVisible}"
}
