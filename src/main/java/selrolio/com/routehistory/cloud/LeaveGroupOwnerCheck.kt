/*
 * Given the group's fetched document, lets the signed-in user leave only if they are not its
 * owner. A non-owner leaves through one transaction that deletes their member document under the
 * group's users collection and the group's entry under their own groups collection. Success hands
 * off to LeaveGroupSuccessHandler and failure shows a toast. The owner is refused with a toast and
 * nothing changes.
 */
package selrolio.com.routehistory.cloud

import android.widget.Toast
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.global.Start
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

/**
 * 離開群組，如果已經是擁有者就不允許
 */
internal class LeaveGroupOwnerCheck(
        private val db: FirebaseFirestore,
        private val leavingGroup: CloudGroup,
        private val cloud: Cloud
) : (DocumentSnapshot) -> Unit {
    override fun invoke(groupDocument: DocumentSnapshot) {
        // The group document must exist, because data!! throws on a missing document, and the
        // currentUser!! calls below need a signed-in user.
        val doc = FireStoreCloudStorageGroupsCollGroupDoc.from(groupDocument.data!!)

        // 判斷使用者uid跟擁有者是否一致
        if (doc.owner != Start.auth.currentUser!!.uid) {
            // 從群組的users collection中刪除自己
            val targetGroupUserDocRef = db.collection(FireStoreStructure.cloud_storage_groupsColl)
                    .document(leavingGroup.groupId)
                    .collection(FireStoreStructure.cloud_storage_groupsColl_group_usersColl)
                    .document(Start.auth.currentUser!!.uid)

            // 從我的群組清單中刪除此群組
            val groupRefInMyCollection = db.collection(FireStoreStructure.usersColl)
                    .document(Start.auth.currentUser!!.uid)
                    .collection(FireStoreStructure.usersColl_groupsColl)
                    .document(leavingGroup.groupId)

            // 以交易同時刪除兩份文件
            db.runTransaction { transaction ->
                val groupUserDocExists = transaction.get(targetGroupUserDocRef).exists()
                // Firestore transactions need all reads before any write, so both gets come first.
                val myGroupDocExists = transaction.get(groupRefInMyCollection).exists()

                // 文件存在才刪除
                if (groupUserDocExists) transaction.delete(targetGroupUserDocRef)
                // If neither document exists, the transaction writes nothing but still reports
                // success, so the local row is removed anyway.
                if (myGroupDocExists) transaction.delete(groupRefInMyCollection)
            }.addOnSuccessListener(LeaveGroupSuccessHandler(cloud, leavingGroup))
                    .addOnFailureListener { Toast.makeText(cloud.applicationContext, cloud.resources.getString(R.string.leaving_failure_message), Toast.LENGTH_SHORT).show() }
        } else {
            // The owner stays in the group; no Firestore or local data changes.
            Toast.makeText(cloud.applicationContext, cloud.resources.getString(R.string.not_leaving_onwer), Toast.LENGTH_SHORT).show()
        }
    }
}
