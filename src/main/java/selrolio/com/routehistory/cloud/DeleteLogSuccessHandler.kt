/*
 * Final step of deleting a cloud log, registered by DeleteLogFileSuccessHandler once the document
 * delete succeeds: toasts success, removes the entry from the adapter list and cloudLogList, and
 * redraws.
 */
package selrolio.com.routehistory.cloud

import android.util.Log
import android.widget.Toast
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.CloudLogListData

/**
 * 刪除紀錄的成功後的處理器，將原始檔案從資料清單中移出
 */
internal class DeleteLogSuccessHandler(
        private val cloud: Cloud,
        private val logData: CloudLogListData
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        Log.d("debug-store", "log document delete success")
        Toast.makeText(cloud.applicationContext, cloud.resources.getString(R.string.delete_log_success), Toast.LENGTH_SHORT).show()
        cloud.viewAdapter.list.remove(logData)
        cloud.cloudLogList.remove(logData)
        // Without this the list view keeps showing the removed row.
        cloud.viewAdapter.notifyDataSetChanged()
    }
}
