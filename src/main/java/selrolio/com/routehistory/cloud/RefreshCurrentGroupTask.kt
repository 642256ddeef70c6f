/*
 * Re-reads the current group from the local database and posts the UI result through
 * cloud.handler.
 */
package selrolio.com.routehistory.cloud

/**
 * 重新從資料庫讀取目前群組
 */
internal class RefreshCurrentGroupTask(private val cloud: Cloud): () -> Unit {
    override fun invoke() {
        if (cloud.currentCloudGroup != null) {
            cloud.currentCloudGroup = cloud.database.gpsLogDao().getCloudGroup(cloud.currentCloudGroup!!.groupId)
            // No row found means the group is gone locally, so the posted block switches to the
            // null folder.
            if (cloud.currentCloudGroup != null) {
                cloud.handler.post {
                    // The !! relies on currentCloudGroup staying non-null until the posted block
                    // runs.
                    cloud.toolbarTitle.text = cloud.currentCloudGroup!!.groupName
                }
            } else cloud.handler.post { cloud.changeFolder(null) }
        }
    }
}
