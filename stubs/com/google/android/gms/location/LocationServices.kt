// Stand-in for com.google.android.gms.location.LocationServices (Play services location, whose
// fused provider needs Google Play services on a device).
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}
