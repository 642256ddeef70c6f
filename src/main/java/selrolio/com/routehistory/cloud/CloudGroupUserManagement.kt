/*
 * Shows the members of one cloud storage group in a paged list and lets the user remove selected
 * members. onCreate reads the group ID from the launching intent, builds the RecyclerView and
 * calls loadGroupUsers. That method fetches one page of the group's member documents ordered by
 * role, looks up each member's profile in the users collection and appends one row per member.
 * Reaching the bottom of the list requests the next page from the saved cursor. deleteUsers
 * removes the selected members' group documents in one transaction after two confirmations and
 * then calls resetGroupUserList, which does nothing while isLoading or isDeleteProgress is set.
 */
package selrolio.com.routehistory.cloud

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.CloudGroupUserData
import selrolio.com.routehistory.adapter.CloudGroupUserManagementListRecyclerViewAdapter
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollUserDoc
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.Start
import com.google.firebase.ktx.Firebase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore

class CloudGroupUserManagement : AppCompatActivity() {

    lateinit var viewManager: RecyclerView.LayoutManager
    lateinit var viewAdapter: CloudGroupUserManagementListRecyclerViewAdapter
    lateinit var cloudGroupUserManagementListRecyclerView: RecyclerView

    /**
     * Rows shown by the adapter, handed to it in onCreate and afterwards changed only in place,
     * with each change followed by notifyDataSetChanged.
     */
    var userList = ArrayList<CloudGroupUserData>()
    /**
     * Paging cursor; null means the next query starts from the first member document.
     */
    var lastLoadDocument: DocumentSnapshot? = null
    /**
     * Set once a page yields no member other than the signed-in user; loadGroupUsers then does
     * nothing until resetGroupUserList clears it.
     */
    var isLastDocument = false
    /**
     * True from the start of a page query until one of its reads finishes, so scroll events during
     * a load do not start a second query for the same page.
     */
    var isLoading = false
    /**
     * True from the second confirmation until the delete transaction finishes.
     */
    var isDeleteProgress = false

    /**
     * Stays null if the intent lacks the extra, in which case loads and deletes are skipped.
     */
    var groupId: String? = null

    companion object {
        /**
         * Intent extra key under which the caller passes the group document ID.
         */
        const val EXTRA_DATA_GROUPID = "selrolio.com.routehistory.groupid"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_group_user_management)

        groupId = intent.getStringExtra(EXTRA_DATA_GROUPID)

        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //リサイクルビューの設定
        viewManager =
            LinearLayoutManager(this)
        viewAdapter =
            CloudGroupUserManagementListRecyclerViewAdapter(
                userList
            )
        cloudGroupUserManagementListRecyclerView =
            findViewById<RecyclerView>(R.id.group_user_list).apply {
                setHasFixedSize(false)
                layoutManager = viewManager
                adapter = viewAdapter
            }

        val decorator = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        cloudGroupUserManagementListRecyclerView.addItemDecoration(decorator)

        cloudGroupUserManagementListRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (!recyclerView.canScrollVertically(-1)) {
                    Log.d("debug", "scroll top")
                }

                // canScrollVertically(1) is false at the bottom and also when the list is too
                // short to scroll, so both cases request the next page; isLoading and
                // isLastDocument stop repeated calls from running more queries.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d("debug", "scroll bottom")
                    loadGroupUsers()
                }
            }
        })

        findViewById<Button>(R.id.delete_button).setOnClickListener {
            deleteUsers()
        }

        // Loads the first page; later pages come from the scroll listener.
        loadGroupUsers()

    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen rather than navigating to a parent activity.
        finish()
        return super.onSupportNavigateUp()
    }

    //グループユーザーリストをリセット
    internal fun resetGroupUserList() {
        // Skipped while a load or delete is running, so a pending load cannot append its page
        // after the cursor has been reset.
        if (!isLoading && !isDeleteProgress) {
            Log.d("debug", "run resetGroupUserList")

            userList.clear()
            viewAdapter.selectedItemClear()
            isLastDocument = false
            // Clearing the cursor and isLastDocument lets the next loadGroupUsers call start again
            // from the first page; this method does not call it itself.
            lastLoadDocument = null
            viewAdapter.notifyDataSetChanged()
        }
    }

    //グループユーザー情報をロードする
    private fun loadGroupUsers() {
        // All loading is gated on checkPremiumAddon as well as on the paging flags.
        if (checkPremiumAddon() && !isLoading && !isLastDocument) {
            if (groupId != null) {
                isLoading = true

                val db = Firebase.firestore
                var query : Query
                if (lastLoadDocument != null) {
                    query = db.collection(FireStoreStructure.cloud_storage_groupsColl)
                        .document(groupId!!).collection(FireStoreStructure.cloud_storage_groupsColl_group_usersColl)
                        .orderBy(FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.field_role, Query.Direction.DESCENDING)
                        .startAfter(lastLoadDocument!!).limit(Constants.cloudLoadLimit)
                }
                else {
                    query = db.collection(FireStoreStructure.cloud_storage_groupsColl)
                        .document(groupId!!).collection(FireStoreStructure.cloud_storage_groupsColl_group_usersColl)
                        .orderBy(FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.field_role, Query.Direction.DESCENDING)
                        .limit(Constants.cloudLoadLimit)
                }

                query.get().addOnSuccessListener {

                        Log.d("debug-store", "get group users success")

                        //取得したユーザーIDリストの作成、ログインユーザーのIDは除外する
                        val userIdList = ArrayList<String>()
                        for (document in it.documents) {
                            // Throws if no user is signed in. Example: a page of five documents
                            // that includes the signed-in user gives four IDs.
                            if (document.id != Start.auth.currentUser!!.uid) userIdList.add(document.id)
                        }

                        // An empty ID list ends paging; this covers both an empty page and a page
                        // holding only the signed-in user's document.
                        if (userIdList.isNotEmpty()) {
                            //ユーザーIDリストを使ってユーザー情報を取得する
                            db.collection(FireStoreStructure.usersColl)
                                .whereIn(FieldPath.documentId(), userIdList).get()
                                .addOnSuccessListener { userInfoDocs ->
                                    Log.d("debug-store", "get users info success")

                                    //ユーザー情報からリストを作成
                                    val addList = ArrayList<CloudGroupUserData>()
                                    // Rows follow the order of the profile results, not
                                    // necessarily the role order of the page.
                                    for (infoDoc in userInfoDocs.documents) {
                                        //ユーザーデータ取得
                                        val userData = FireStoreUsersCollUserDoc.from(infoDoc.data!!)
                                        //グループユーザーデータ取得
                                        val groupUserDoc = it.documents.filter { it.id == infoDoc.id }.first()
                                        val groupUserData = FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.from(groupUserDoc.data!!)
                                        // Each label comes from a string resource with the field
                                        // value appended; a missing display name or role leaves
                                        // just the label.
                                        addList.add(CloudGroupUserData(infoDoc.id, getString(R.string.cloud_user_id),
                                        getString(R.string.cloud_user_name) + (userData.display_name ?: ""), getString(R.string.cloud_user_role) + (groupUserData.role ?: "")))
                                    }

                                    // Equal sizes mean every ID on the page had a profile
                                    // document.
                                    if (userIdList.size == addList.size) {
                                        userList.addAll(addList)
                                    }
                                    else {
                                        //ユーザードキュメント取得時に居ないユーザーのデータを追加する
                                        for (id in userIdList) {
                                            // Example: four IDs and three profiles give three full
                                            // rows plus one label-only row for the missing ID,
                                            // appended after them.
                                            if (addList.filter { it.userId == id }.isEmpty()) {
                                                addList.add(CloudGroupUserData(id, getString(R.string.cloud_user_id),
                                                    getString(R.string.cloud_user_name), getString(R.string.cloud_user_role)))
                                            }
                                        }
                                        userList.addAll(addList)
                                    }

                                    // The cursor is the last raw document of the page, including
                                    // the logged-in user's own document, so the next page starts
                                    // after everything already fetched. It moves only once the page
                                    // is listed, so a failed user-info read loads the page again.
                                    lastLoadDocument = it.documents[it.size() - 1]

                                    viewAdapter.notifyDataSetChanged()

                                    isLoading = false

                                }.addOnFailureListener {
                                    Log.d("debug-store", "get users info failure:" + it)

                                    isLoading = false
                                }
                        } else {
                            Log.d("debug-store", "get users info is empty")

                            isLastDocument = true
                            isLoading = false
                        }
                    }.addOnFailureListener {
                        Log.d("debug-store", "get group users failure:" + it)

                        // Only the flag changes on this failure, so the same query runs again on
                        // the next bottom scroll.
                        isLoading = false
                    }
            }
        }
    }

    //選択しているユーザーを削除する
    private fun deleteUsers() {
        if (!isDeleteProgress) {
            // Nothing happens without a group or a selection.
            if (groupId != null && !viewAdapter.getSelectedItemPositions().isEmpty()) {

                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(resources.getString(R.string.delete_confirm_message))
                    .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->

                        //再確認
                        AlertDialog.Builder(this)
                            .setTitle(resources.getString(R.string.confirmation))
                            .setMessage(resources.getString(R.string.delete_confirm_message_last))
                            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->

                                isDeleteProgress = true

                                //選択しているユーザーリストを元にユーザードキュメントを削除する
                                val deleteUserList = ArrayList<CloudGroupUserData>()
                                // Positions are read when the second OK is pressed and mapped to
                                // rows through userList, so they must index the current list.
                                for (position in viewAdapter.getSelectedItemPositions()) {
                                    deleteUserList.add(userList[position])
                                }

                                if (deleteUserList.size > 0) {
                                    val db = Firebase.firestore
                                    // All deletions run in one transaction, so either every
                                    // selected member document is removed or none is. Only the
                                    // group's member documents are deleted; the users collection
                                    // is not touched.
                                    db.runTransaction { transaction ->

                                        for (user in deleteUserList) {
                                            val docRef = db.collection(FireStoreStructure.cloud_storage_groupsColl)
                                                .document(groupId!!).collection(FireStoreStructure.cloud_storage_groupsColl_group_usersColl)
                                                .document(user.userId)
                                            Log.d("debug-store", "delete user data:" + docRef.path)
                                            transaction.delete(docRef)
                                        }
                                    }
                                        .addOnSuccessListener {
                                            Log.d("debug-store", "group user delete success")
                                            Toast.makeText(
                                                applicationContext,
                                                resources.getString(R.string.delete_group_user_success),
                                                Toast.LENGTH_LONG
                                            ).show()

                                            // The flag is cleared before resetGroupUserList
                                            // because the reset is skipped while it is set.
                                            isDeleteProgress = false
                                            resetGroupUserList()
                                        }
                                        .addOnFailureListener {
                                            Log.d("debug-store", "group user delete failure:" + it)
                                            Toast.makeText(
                                                applicationContext,
                                                resources.getString(R.string.delete_group_user_failure),
                                                Toast.LENGTH_LONG
                                            ).show()

                                            isDeleteProgress = false
                                            // The list is cleared on failure too, dropping the
                                            // selection; rows come back only when the list loads
                                            // again.
                                            resetGroupUserList()
                                        }
                                }

                            }
                            .setNegativeButton(resources.getString(R.string.cancel), null)
                            .show()

                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show()
            }
        }
    }

}
