// Stand-in for com.google.android.gms.location.LocationRequest (Play services location).
// Only interval is used by the stand-in client (GPS minimum time between fixes); the priority is kept.
package com.google.android.gms.location

class LocationRequest {
    /** Wanted time between fixes in milliseconds. */
    var interval: Long = 3_600_000L
        set(value) {
            require(value >= 0) { "interval must be >= 0: $value" }
            field = value
        }
    private var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    fun setPriority(priority: Int): LocationRequest {
        require(priority in listOf(PRIORITY_HIGH_ACCURACY, PRIORITY_BALANCED_POWER_ACCURACY, PRIORITY_LOW_POWER, PRIORITY_NO_POWER)) {
            "invalid priority: $priority"
        }
        this.priority = priority
        return this
    }

    fun getPriority(): Int = priority

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        const val PRIORITY_LOW_POWER = 104
        const val PRIORITY_NO_POWER = 105
    }
}
