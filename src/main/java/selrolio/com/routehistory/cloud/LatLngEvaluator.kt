/*
 * Produces intermediate LatLng values for property animations by moving latitude and longitude
 * separately in a straight line by the animation fraction.
 */
package selrolio.com.routehistory.cloud

import android.animation.TypeEvaluator

import com.google.android.gms.maps.model.LatLng

/**
 * Linearly interpolates between two positions; yields (0, 0) when either end is missing.
 */
class LatLngEvaluator : TypeEvaluator<LatLng> {
    override fun evaluate(fraction: Float, startValue: LatLng?, endValue: LatLng?): LatLng {
        if (startValue == null || endValue == null)
            return LatLng(0.0, 0.0)

        // Example: fraction 0.5 from (10, 20) to (20, 40) gives (15, 30).
        return LatLng(
            startValue.latitude + (endValue.latitude - startValue.latitude) * fraction,
            startValue.longitude + (endValue.longitude - startValue.longitude) * fraction
        )
    }
}
