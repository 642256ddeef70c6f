/*
 * Hands each shared-locations snapshot to the activity, then schedules the next delayed read; a
 * null snapshot throws at the !!.
 */
package selrolio.com.routehistory

import android.util.Log

import com.google.firebase.database.DataSnapshot

class ShareLocationsSnapshotHandler (private val activity: GPSLoggerActivity) : Function1<DataSnapshot?, Unit> {
    override fun invoke(snapshot: DataSnapshot?) {
        Log.d("debug-realtime", "get share locations success")
        activity.setShareLocations(snapshot!!)
        activity.startDelayGetFreeShareLocations()
    }
}
