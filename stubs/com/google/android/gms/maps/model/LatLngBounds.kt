// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps SDK, not available here).
// A box from its south-west to its north-east corner; the east edge may lie across 180°.
package com.google.android.gms.maps.model

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    init {
        require(southwest.latitude <= northeast.latitude) {
            "southern latitude exceeds northern latitude (${southwest.latitude} > ${northeast.latitude})"
        }
    }

    /** Middle of the box; a box that crosses 180° has its middle on the far side. */
    val center: LatLng
        get() {
            val lat = (southwest.latitude + northeast.latitude) / 2
            val west = southwest.longitude
            val east = northeast.longitude
            val lng = if (west <= east) (west + east) / 2 else (west + east + 360.0) / 2
            return LatLng(lat, lng)
        }

    override fun equals(other: Any?): Boolean =
        other is LatLngBounds && other.southwest == southwest && other.northeast == northeast

    override fun hashCode(): Int = 31 * southwest.hashCode() + northeast.hashCode()

    override fun toString(): String = "LatLngBounds{southwest=$southwest, northeast=$northeast}"
}
