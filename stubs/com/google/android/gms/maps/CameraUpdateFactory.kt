// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK, not available here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {
    /** Moves the centre, keeping zoom, tilt and bearing. */
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate { map ->
        val now = map.cameraPosition
        CameraPosition(latLng, now.zoom, now.tilt, now.bearing)
    }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate { map ->
        val now = map.cameraPosition
        CameraPosition(latLng, zoom, now.tilt, now.bearing)
    }

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { cameraPosition }

    /** Centres the bounds and picks the largest zoom at which they fit inside the map less [padding] px. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdate { map ->
        map.cameraFor(bounds, padding)
    }
}
