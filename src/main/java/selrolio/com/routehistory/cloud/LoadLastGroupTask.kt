/*
 * Reads the cloud group row for lastGroupId into a shared Ref, so the caller can read it after
 * this thread finishes.
 */
package selrolio.com.routehistory.cloud

import selrolio.com.routehistory.data.CloudGroup
import kotlin.jvm.internal.Ref

/**
 * 載入上一次的群組資料
 */
internal class LoadLastGroupTask(
        private val group: Ref.ObjectRef<CloudGroup?>,
        private val cloud: Cloud,
        private val lastGroupId: String

): () -> Unit {
    override fun invoke() {
        group.element = cloud.database.gpsLogDao().getCloudGroup(lastGroupId)
    }
}
