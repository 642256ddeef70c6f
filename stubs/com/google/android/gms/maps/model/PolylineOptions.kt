// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Maps SDK, not available here).
// Collects what GoogleMap.addPolyline turns into a Polyline.
package com.google.android.gms.maps.model

import android.graphics.Color

class PolylineOptions {
    val points: MutableList<LatLng> = ArrayList()
    var width: Float = 10f
        private set
    var color: Int = Color.BLACK
        private set
    var isGeodesic: Boolean = false
        private set

    fun width(width: Float): PolylineOptions = apply { this.width = width }

    fun color(color: Int): PolylineOptions = apply { this.color = color }

    fun geodesic(geodesic: Boolean): PolylineOptions = apply { isGeodesic = geodesic }

    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }
}
