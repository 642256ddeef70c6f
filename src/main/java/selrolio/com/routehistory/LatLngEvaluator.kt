/*
 * Interpolates latitude and longitude separately and linearly for property animations. For
 * example, fraction 0.5 between (0,10) and (10,20) gives (5,15).
 */
package selrolio.com.routehistory

import android.animation.TypeEvaluator
import com.google.android.gms.maps.model.LatLng

class LatLngEvaluator : TypeEvaluator<LatLng> {
    override fun evaluate(fraction: Float, startValue: LatLng?, endValue: LatLng?): LatLng {
            return if (startValue != null && endValue != null) {
                LatLng(
                    startValue.latitude + fraction * (endValue.latitude - startValue.latitude),
                    startValue.longitude + fraction * (endValue.longitude - startValue.longitude)
                )
            } else {
                // A null endpoint yields (0.0, 0.0).
                LatLng(0.0, 0.0)
            }
        }
}
