/*
 * Second step of deleting a cloud log: once the stored file is gone, it deletes the log's
 * Firestore document, and DeleteLogSuccessHandler then drops the entry from the lists.
 */
package selrolio.com.routehistory.cloud

import android.util.Log
import selrolio.com.routehistory.adapter.CloudLogListData
import com.google.firebase.storage.StorageReference

/**
 * 刪除Firebase內路徑時，先進行檔案刪除，才做處理
 */
internal class DeleteLogFileSuccessHandler(
        private val deleteFileRef: StorageReference,
        private val logData: CloudLogListData,
        private val cloud: Cloud
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        Log.d("debug-storage", "delete success:" + deleteFileRef.path)
        logData.documentSnapshot.reference
                .delete()
                .addOnSuccessListener(DeleteLogSuccessHandler(cloud, logData))
                .addOnFailureListener {
                    Log.d("debug-store", "log document delete failure:" + it.toString())
                    // On failure the entry stays in both lists; the refresh only redraws them.
                    cloud.viewAdapter.notifyDataSetChanged()
                }
    }
}
