/*
 * Version 1 full backup format: the version string, marker strings for group, log header,
 * waypoint, track point and log end records, and the field positions read from each record.
 */
package selrolio.com.routehistory.global

class FullBackUpVer1 {
    companion object{
        val fullBackUpVer = "1"
        val fullBackupGroup = "Group"
        val fullBackupLogHeader = "LogHeader"
        val fullBackupWaypoint = "wp"
        val fullBackupTrackPoint = "tp"
        val fullBackupLogEnd = "LogEnd"

        //Log Header
        val indexLogHeaderTitle =1
        val indexLogHeaderDesc =2
        val indexLogHeaderId =3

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
