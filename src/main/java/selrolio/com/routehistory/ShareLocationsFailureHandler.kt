/*
 * Listens for a failed shared-locations read, logs the exception and hands back to
 * startDelayGetFreeShareLocations so polling continues.
 */
package selrolio.com.routehistory

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

// 待ち時間後に再度取得
class ShareLocationsFailureHandler (private val activity: GPSLoggerActivity) : OnFailureListener {
    override fun onFailure(e: java.lang.Exception) {
        Log.d("debug-realtime", "get share locations failure:${e}}")
        activity.startDelayGetFreeShareLocations()
    }
}
