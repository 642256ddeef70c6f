/*
 * Copies a fetched group document's name onto a local group row and saves it;
 * ChangeFolderSnapshotHandler starts it on its own thread.
 */
package selrolio.com.routehistory.cloud

import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc

/**
 * 依據文件資訊，將群組資料儲存進內部DB
 */
internal class ChangeFolderGroupNameTask(
        private val group: CloudGroup,
        private val doc: FireStoreCloudStorageGroupsCollGroupDoc?,
        private val cloud: Cloud

        ) : () -> Unit {
    override fun invoke() {
        // A null doc clears the stored name.
        group.groupName = doc?.group_name
        cloud.database.gpsLogDao().updateCloudGroup(group)
    }
}
