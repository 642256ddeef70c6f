/*
 * Version 2 full backup format; it keeps every version 1 marker and field position unchanged and
 * adds the Tag and LogTag record markers.
 */
package selrolio.com.routehistory.global

class FullBackUpVer2 {
    companion object {
        val fullBackUpVer = "2"
        val fullBackupGroup = "Group"
        /**
         * Tag and LogTag are the only markers not present in FullBackUpVer1.
         */
        val fullBackupTag = "Tag"
        val fullBackupLogHeader = "LogHeader"
        val fullBackupLogTag = "LogTag"
        val fullBackupWaypoint = "wp"
        val fullBackupTrackPoint = "tp"
        val fullBackupLogEnd = "LogEnd"

        //Log Header
        val indexLogHeaderTitle = 1
        val indexLogHeaderDesc = 2
        val indexLogHeaderId = 3

        //WayPoint
        val indexWaypointLat = 1
        val indexWaypointLon = 2
        val indexWaypointTime = 3
        val indexWaypointEle = 4
        val indexWaypointName = 5
        val indexWaypointDesc = 6

        //TrackPoint
        val indexTrackPointLat = 1
        val indexTrackPointLon = 2
        val indexTrackPointTime = 3
        val indexTrackPointEle = 4
    }
}
