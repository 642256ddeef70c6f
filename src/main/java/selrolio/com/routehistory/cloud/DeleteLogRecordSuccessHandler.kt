/*
 * After a log document is deleted, shows a toast, removes the entry from the adapter's list and
 * cloudLogList, then redraws; its body matches DeleteLogSuccessHandler.
 */
package selrolio.com.routehistory.cloud

import android.util.Log
import android.widget.Toast
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.CloudLogListData

/**
 * 刪除紀錄文件成功後，將該紀錄從清單中移出
 */
internal class DeleteLogRecordSuccessHandler(
        private val cloud: Cloud,
        private val logData: CloudLogListData
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        Log.d("debug-store", "log document delete success")
        Toast.makeText(cloud.applicationContext, cloud.resources.getString(R.string.delete_log_success), Toast.LENGTH_SHORT).show()
        cloud.viewAdapter.list.remove(logData)
        // Removing an entry that is not in a list leaves that list unchanged.
        cloud.cloudLogList.remove(logData)
        cloud.viewAdapter.notifyDataSetChanged()
    }
}
