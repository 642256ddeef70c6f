/*
 * Handles one fetched group document: starts its local insert on a thread and, for the last index,
 * clears reloadCloudGroup.
 */
package selrolio.com.routehistory.cloud

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import kotlin.concurrent.thread

/**
 * 逐個資料進行資料庫寫入時，若資料都寫入完成進行狀態變更為已完成
 */
internal class InsertCloudGroupHandler(
        private val groupsSnapshot: QuerySnapshot,
        private val index: Int,
        private val cloud: Cloud
) : (DocumentSnapshot) -> Unit {
    override fun invoke(snapshot: DocumentSnapshot) {
        //資料庫I/O
        thread(block = InsertCloudGroupTask(snapshot, cloud))

        // Sync完成
        if (groupsSnapshot.size() == index + 1) {
            // For example, with 3 documents, index 2 clears the flag, even while insert threads
            // are still running.
            cloud.reloadCloudGroup = false
        }
    }
}
