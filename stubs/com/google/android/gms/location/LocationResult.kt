// Stand-in for com.google.android.gms.location.LocationResult (Play services location).
// The app reads lastLocation as non-null; a result always holds at least one fix.
package com.google.android.gms.location

import android.location.Location

class LocationResult private constructor(val locations: List<Location>) {
    /** The newest fix (the last in the list). */
    val lastLocation: Location
        get() = locations.last()

    companion object {
        @JvmStatic
        fun create(locations: List<Location>): LocationResult {
            require(locations.isNotEmpty()) { "a LocationResult needs at least one location" }
            return LocationResult(ArrayList(locations))
        }
    }
}
