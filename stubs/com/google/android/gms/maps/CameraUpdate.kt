// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not available here).
// A camera move that GoogleMap.moveCamera applies to the map's current camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val move: (GoogleMap) -> CameraPosition)
