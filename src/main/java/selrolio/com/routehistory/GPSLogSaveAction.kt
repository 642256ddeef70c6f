/*
 * Writes the activity's current GPS log back to the database through the log DAO.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.data.initGPSLog

class GPSLogSaveAction(private val activity: GPSLogViewActivity):() -> Unit {
    override fun invoke() {
        activity.database.gpsLogDao().update(initGPSLog(activity.gpsLog!!))

    }
}
