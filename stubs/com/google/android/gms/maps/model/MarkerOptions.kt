// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, not available here).
// Collects what GoogleMap.addMarker turns into a Marker.
package com.google.android.gms.maps.model

/**
 * This stub has no alpha, zIndex, draggable or infoWindowAnchor options, which the SDK's
 * MarkerOptions has.
 */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var isFlat: Boolean = false
        private set
    var anchorU: Float = 0.5f
        private set
    var anchorV: Float = 1.0f
        private set
    var rotation: Float = 0f
        private set
    var isVisible: Boolean = true
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }

    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }

    fun flat(flat: Boolean): MarkerOptions = apply { isFlat = flat }

    fun anchor(u: Float, v: Float): MarkerOptions = apply {
        anchorU = u
        anchorV = v
    }

    fun rotation(rotation: Float): MarkerOptions = apply { this.rotation = rotation }

    fun visible(visible: Boolean): MarkerOptions = apply { isVisible = visible }
}
