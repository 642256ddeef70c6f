/*
 * Version 1 cloud backup format: a version string, marker strings naming each record type, and
 * field positions within those records; unlike the full backup formats it has no group marker.
 */
package selrolio.com.routehistory.global

class CloudBackUpVer1 {
    companion object{
        val cloudBackUpVer = "1"
        val cloudBackupLogHeader = "LogHeader"
        val cloudBackupLogTag = "LogTag"
        val cloudBackupWaypoint = "wp"
        val cloudBackupTrackPoint = "tp"
        val cloudBackupLogEnd = "LogEnd"

        //Log Header
        val indexLogHeaderTitle   =1
        val indexLogHeaderDesc    =2
        val indexLogHeaderId      =3

        //WayPoint
        val indexWaypointLat  = 1
        val indexWaypointLon  = 2
        val indexWaypointTime = 3
        val indexWaypointEle  = 4
        val indexWaypointName = 5
        val indexWaypointDesc = 6

        //TrackPoint
        val indexTrackPointLat  = 1
        val indexTrackPointLon  = 2
        val indexTrackPointTime = 3
        val indexTrackPointEle  = 4
    }
}
