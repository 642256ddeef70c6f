/*
 * Handles the fetched document of the group being opened: a missing document removes the local row
 * and falls back, a renamed group updates the title and local row, and the id is saved as last
 * opened.
 */
package selrolio.com.routehistory.cloud

import android.util.Log
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc
import selrolio.com.routehistory.global.AppPreferences
import com.google.firebase.firestore.DocumentSnapshot
import kotlin.concurrent.thread

/**
 * 紀錄群組資料
 */
internal class ChangeFolderSnapshotHandler(
        private val group: CloudGroup,
        private val cloud: Cloud
) : (DocumentSnapshot) -> Unit {
    override fun invoke(cloudGroupSnapshot: DocumentSnapshot) {
        Log.d("debug-store", "get group doc success")
        // A missing group document is handled like an unreadable group: its local row is deleted
        // and the personal folder opens.
        val data = cloudGroupSnapshot.data ?: run {
            // The delete thread is started but not joined, so it may still be running when
            // changeFolder(null) returns.
            thread(block = DeleteGroupTask(cloud, group))
            cloud.changeFolder(null)
            return
        }
        val doc = FireStoreCloudStorageGroupsCollGroupDoc.from(data)

        // 紀錄群組名稱到Title
        if (doc?.group_name != group.groupName) {
            // The title changes on the callback's thread; only the database write goes to a new
            // thread.
            cloud.toolbarTitle.text = doc?.group_name
            thread(block = ChangeFolderGroupNameTask(group, doc, cloud))
        }

        // 儲存最後打開的群組
        AppPreferences.set("LastOpenCloudGroupID", cloudGroupSnapshot.id)
    }
}
