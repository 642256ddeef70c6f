// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, not available here).
// Says where a marker image comes from: a drawable resource, a bitmap, or the default pin in a hue.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(
    /** Drawable resource id, or 0. */
    val resourceId: Int,
    /** Bitmap given to fromBitmap, or null. */
    val bitmap: Bitmap?,
    /** Hue of a default pin, or null. */
    val hue: Float?
)
