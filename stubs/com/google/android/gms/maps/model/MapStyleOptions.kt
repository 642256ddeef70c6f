// Stand-in for com.google.android.gms.maps.model.MapStyleOptions (Google Maps SDK, not available here).
// Keeps the style JSON; GoogleMap.setMapStyle checks that it parses.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {
    companion object {
        /** Reads the raw resource as UTF-8 text. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            context.resources.openRawResource(resourceId).use {
                MapStyleOptions(it.readBytes().toString(Charsets.UTF_8))
            }
    }
}
