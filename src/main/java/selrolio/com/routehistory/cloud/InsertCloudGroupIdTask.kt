/*
 * Inserts a local group row that holds only the document id and the current Unix time.
 */
package selrolio.com.routehistory.cloud

import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.functions.getUnixTime
import com.google.firebase.firestore.QueryDocumentSnapshot

/**
 * 保存群組ID
 */
internal class InsertCloudGroupIdTask(private val cloud: Cloud, private val docSnapShot: QueryDocumentSnapshot): () -> Unit {
    /**
     * A null name never matches a set group_name, so ChangeFolderSnapshotHandler saves the name
     * when this group opens.
     */
    override fun invoke() {
        cloud.database.gpsLogDao().insertCloudGroup(
                CloudGroup(
                        docSnapShot.id,
                        null,
                        getUnixTime()
                )
        )
    }
}
