/*
 * Turns one fetched group document into a local cloud group row with its id, group name and the
 * current Unix time; InsertCloudGroupHandler runs it on a new thread for each document.
 */
package selrolio.com.routehistory.cloud

import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc
import selrolio.com.routehistory.functions.getUnixTime
import com.google.firebase.firestore.DocumentSnapshot

/**
 * 逐一寫入置入內部資料庫
 */
internal class InsertCloudGroupTask(
        private val snapshot: DocumentSnapshot,
        private val cloud: Cloud
) : () -> Unit {
    override fun invoke() {
        // A snapshot with no data, a group whose document no longer exists, inserts nothing.
        val doc = FireStoreCloudStorageGroupsCollGroupDoc.from(snapshot.data ?: return)
        // getUnixTime is read when this thread runs, not when the snapshot arrived.
        cloud.database.gpsLogDao().insertCloudGroup(
                selrolio.com.routehistory.data.CloudGroup(
                        snapshot.id,
                        doc.group_name,
                        getUnixTime()
                )
        )
    }
}
