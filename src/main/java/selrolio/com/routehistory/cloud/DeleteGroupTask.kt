/*
 * Removes one cloud group row locally; ChangeFolderSnapshotHandler runs it on a thread when that
 * group's document is gone.
 */
package selrolio.com.routehistory.cloud

import selrolio.com.routehistory.data.CloudGroup

/**
 * 將群組從資料庫中刪除
 */
internal class DeleteGroupTask(
        private val cloud: Cloud,
        private val group: CloudGroup
) : () -> Unit {
    override fun invoke() {
        cloud.database.gpsLogDao().deleteCloudGroup(group)
    }
}
