/*
 * Runs after the leave transaction commits: deletes the local group row on a thread, switches to
 * the null folder and shows a success toast.
 */
package selrolio.com.routehistory.cloud

import android.widget.Toast
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.CloudGroup
import kotlin.concurrent.thread

/**
 * 離開群組成功時，從內部資料庫中移除此群組資料，並變更目前顯示的資料夾
 */
internal class LeaveGroupSuccessHandler(
        private val cloud: Cloud,
        private val leavingGroup: CloudGroup
) : (Unit) -> Unit {
    /**
     * Takes Unit because the transaction block yields no result.
     */
    override fun invoke(incomingData: Unit) {
        thread(block = LeaveGroupDeleteTask(cloud, leavingGroup))
        cloud.changeFolder(null)
        Toast.makeText(cloud.applicationContext, cloud.resources.getString(R.string.leaving_success_message), Toast.LENGTH_SHORT).show()
    }
}
