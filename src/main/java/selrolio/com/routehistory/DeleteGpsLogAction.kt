/*
 * Deletes one log and its related rows when invoked: the log entry, its locations-size record, its
 * locations, its waypoints and its tags, all keyed by item.id.
 */
package selrolio.com.routehistory

import selrolio.com.routehistory.adapter.GPSLogListData

class DeleteGpsLogAction(private val activity: GPSLogListActivity, private val item: GPSLogListData) :
    () -> Unit {

    override fun invoke() {
        activity.database.gpsLogDao().deleteById(item.id)
        activity.database.gpsLogDao().deleteGPSLocationsSizeById(item.id)
        activity.database.gpsLogDao().deleteGPSLocationsById(item.id)
        activity.database.gpsLogDao().deleteGPSWaypointById(item.id)
        activity.database.gpsLogDao().deleteGPSTagByLogId(item.id)
    }
}
