/*
 * Removes the left group's local row; LeaveGroupSuccessHandler runs it on a thread after the
 * transaction succeeds.
 */
package selrolio.com.routehistory.cloud

import selrolio.com.routehistory.data.CloudGroup

/**
 * 刪除內部資料庫中的群組資料
 */
internal class LeaveGroupDeleteTask(private val cloud: Cloud, private val leavingGroup: CloudGroup) : () -> Unit {
    override fun invoke() {
        cloud.database.gpsLogDao().deleteCloudGroup(leavingGroup)
    }
}
