// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK, not available here).
package com.google.android.gms.maps.model

/**
 * Unlike the Maps SDK, tilt isn't checked to lie in 0 to 90 here, nor is bearing wrapped into [0,
 * 360).
 */
class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
) {
    override fun equals(other: Any?): Boolean =
        other is CameraPosition && other.target == target && other.zoom == zoom &&
            other.tilt == tilt && other.bearing == bearing

    override fun hashCode(): Int = ((target.hashCode() * 31 + zoom.hashCode()) * 31 + tilt.hashCode()) * 31 + bearing.hashCode()

    override fun toString(): String = "CameraPosition{target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing}"
}
