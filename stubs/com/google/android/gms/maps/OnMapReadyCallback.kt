// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK, not available here).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
