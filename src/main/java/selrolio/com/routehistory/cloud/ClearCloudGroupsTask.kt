/*
 * Deletes every cloud group row from the local database in one DAO call.
 */
package selrolio.com.routehistory.cloud

/**
 * 清除所有的群組
 */
internal class ClearCloudGroupsTask(private val cloud: Cloud): () -> Unit {
    override fun invoke() {
        cloud.database.gpsLogDao().deleteAllCloudGroups()
    }
}
