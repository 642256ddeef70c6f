/*
 * Shows the pending join requests for one cloud group, loaded from Firestore a page at a time, and
 * lets the user approve or reject the selected ones. onCreate reads the group id from the intent,
 * wires the list and buttons, and starts the first load; reaching the bottom of the list loads the
 * next page. Each page is read in two steps: the request documents first, then the matching user
 * profiles. Approve and reject each run one transaction and then call resetRequestList, which
 * empties the list and rewinds the paging cursor. The four flags keep page loads and
 * approve/reject actions from overlapping.
 */
package selrolio.com.routehistory.cloud

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.CloudGroupRequestData
import selrolio.com.routehistory.adapter.CloudGroupRequestListRecyclerViewAdapter
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupRequestsCollRequestUsersCollRequestUserDoc
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollUserDoc
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.global.Constants
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

class CloudGroupApproval : AppCompatActivity() {

    lateinit var viewAdapter: CloudGroupRequestListRecyclerViewAdapter
    lateinit var viewManager: RecyclerView.LayoutManager
    lateinit var cloudGroupRequestListRecyclerView: RecyclerView
    /**
     * Null when the intent carries no group id; loading, approval and rejection all return early
     * in that case.
     */
    var groupId: String? = null

    /**
     * The same instance is handed to the adapter, so any change here must be followed by
     * notifyDataSetChanged, and the adapter's selected positions index into this list.
     */
    var requestList: ArrayList<CloudGroupRequestData> = ArrayList()

    /**
     * Paging cursor holding the last request document of the previous page; null means the next
     * query starts from the newest request.
     */
    var lastLoadDocument: DocumentSnapshot? = null
    /**
     * True from the start of a page query until either success or failure handler finishes, so
     * repeated scroll callbacks start only one fetch.
     */
    var isLoading: Boolean = false
    /**
     * Set once a page comes back empty and cleared only by resetRequestList; while true, no more
     * pages are requested.
     */
    var isLastDocument: Boolean = false
    // 承認・拒否処理を行っている状態か
    var isApprovalOrRejectProgress: Boolean = false

    companion object{
        /**
         * Intent extra key the caller must set to the group whose requests are listed.
         */
        const val EXTRA_DATA_GROUPID = "selrolio.com.routehistory.groupid"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_group_approval)

        groupId = intent.getStringExtra(EXTRA_DATA_GROUPID)

        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true) // ホーム画面に戻るボタンのアクションを表示

        viewManager = LinearLayoutManager(this)
        // The adapter shares requestList rather than copying it, so later addAll and clear calls
        // reach it directly.
        viewAdapter = CloudGroupRequestListRecyclerViewAdapter(requestList)
        cloudGroupRequestListRecyclerView = findViewById<RecyclerView>(R.id.request_user_list).apply{
            setHasFixedSize(false)
            layoutManager = viewManager
            adapter = viewAdapter
        }

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        cloudGroupRequestListRecyclerView.addItemDecoration(dividerItemDecoration)

        cloudGroupRequestListRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!recyclerView.canScrollVertically(-1)) {
                    Log.d("debug", "scroll top")
                }
                // canScrollVertically(1) is also false when the rows do not fill the screen, so
                // this can fire on every scroll callback; the isLoading and isLastDocument guards
                // in loadRequestUsers drop the extra calls.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d("debug", "scroll bottom")
                    // Load more items
                    loadRequestUsers()
                }
            }
        })

        findViewById<Button>(R.id.reject_button).setOnClickListener {
            reject()
        }

        findViewById<Button>(R.id.all_select_button).setOnClickListener {
            viewAdapter.allSelectItem()
            // Full refresh so every row redraws its selected state.
            viewAdapter.notifyDataSetChanged()
        }

        findViewById<Button>(R.id.approval_button).setOnClickListener {
            approval()
        }

        loadRequestUsers()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    private fun loadRequestUsers() {

        // Returns without querying when checkCloudPaidMember() is false, a page is already being
        // fetched, the end has been reached, or there is no group id.
        if (
            !checkCloudPaidMember() ||
            isLoading ||
            isLastDocument ||
            groupId == null
        ) {
            return
        }

        // Set before the asynchronous call so scroll events arriving before the result return
        // early.
        isLoading = true

        val firestore = Firebase.firestore
        // Both branches order requests by update_timestamp, newest first, and cap the page at
        // Constants.cloudLoadLimit; only the later pages add startAfter with the cursor.
        val query = if( lastLoadDocument != null ) {
            firestore.collection(FireStoreStructure.cloud_storage_group_requestsColl)
                .document(groupId!!)
                .collection(FireStoreStructure.cloud_storage_group_requestsColl_request_usersColl)
                .orderBy(
                    FireStoreCloudStorageGroupRequestsCollRequestUsersCollRequestUserDoc.field_update_timestamp,
                    com.google.firebase.firestore.Query.Direction.DESCENDING
                )
                .startAfter(lastLoadDocument!!)
                .limit(Constants.cloudLoadLimit)
        } else {
            firestore.collection(FireStoreStructure.cloud_storage_group_requestsColl)
                .document(groupId!!)
                .collection(FireStoreStructure.cloud_storage_group_requestsColl_request_usersColl)
                .orderBy(
                    FireStoreCloudStorageGroupRequestsCollRequestUsersCollRequestUserDoc.field_update_timestamp,
                    com.google.firebase.firestore.Query.Direction.DESCENDING
                )
                .limit(Constants.cloudLoadLimit)
        }

        query.get()
            .addOnSuccessListener { snapshot ->
                Log.d("debug-store", "get group request users success")

                // The request document ids are the requesting users' ids, used below to look up
                // their profiles.
                val userIdList = ArrayList<String>()
                for (document in snapshot.documents) {
                    userIdList.add(document.id)
                }

                // Only an empty page marks the end. With a limit of 10 and 25 requests, pages
                // return 10, 10 and 5 rows, and a fourth query returns nothing and sets
                // isLastDocument.
                if (snapshot.isEmpty) {
                    isLastDocument = true
                    isLoading = false
                    return@addOnSuccessListener
                }

                // Advances the cursor to the oldest request on this page, so the next query
                // continues after it.
                lastLoadDocument = snapshot.documents[snapshot.size() - 1]

                // Fetches the profiles of all users on this page in one query by document id; they
                // may come back in a different order than the requests.
                firestore.collection(FireStoreStructure.usersColl)
                    .whereIn(FieldPath.documentId(), userIdList)
                    .get()
                    .addOnSuccessListener { usersSnapshot ->
                        Log.d("debug-store", "get users info success")
                        val tmpList = ArrayList<CloudGroupRequestData>()
                        for (document in usersSnapshot.documents) {
                            val doc = FireStoreUsersCollUserDoc.from(document.data!!)
                            // Each row holds the user id, the user id label, the name label
                            // followed by the display name, and the profile's create_timestamp.
                            tmpList.add(
                                CloudGroupRequestData(
                                    document.id,
                                    resources.getString(R.string.cloud_user_id),
                                    "${resources.getString(R.string.cloud_user_name)}${doc.display_name}",
                                    doc.create_timestamp,
                                )
                            )
                        }

                        // Equal sizes mean every requester has a profile. Otherwise the ids
                        // without one are appended with only labels and timestamp 0: for ids [a,
                        // b, c] with profiles for a and c, tmpList becomes a, c, b.
                        if (userIdList.size == tmpList.size) {
                            requestList.addAll(tmpList)
                        } else {
                            for (userId in userIdList) {
                                // ユーザー情報が存在しない場合、user_idのみ表示する
                                val matches = tmpList.filter { it.userId == userId }
                                if (matches.isEmpty()) {
                                    tmpList.add(
                                        CloudGroupRequestData(
                                            userId,
                                            resources.getString(R.string.cloud_user_id),
                                            resources.getString(R.string.cloud_user_name),
                                            0
                                        )
                                    )
                                }
                            }

                            requestList.addAll(tmpList)
                        }

                        viewAdapter.notifyDataSetChanged()
                        // Cleared only after the rows are added, so the next scroll-triggered load
                        // cannot run while this page is still being merged.
                        isLoading = false
                    }.addOnFailureListener {
                        Log.d("debug-store", "get users info failure:${it}")
                        isLoading = false
                    }

            }.addOnFailureListener {
                Log.d("debug-store", "get group request users failure:${it}")
                isLoading = false
            }
    }

    /** リストをリセットする
     * （最終ドキュメントをnullにして再読み込みできる状態にする）
     *
     */
    private fun resetRequestList() {
        // Does nothing while a page is loading or an approval or rejection is still flagged, so
        // callers must clear isApprovalOrRejectProgress first.
        if(isLoading || isApprovalOrRejectProgress) {
            return
        }

        Log.d("debug", "run resetRequestList")
        requestList.clear()
        // Selections are cleared with the rows, since the saved positions would otherwise point
        // into the rebuilt list.
        viewAdapter.selectedItemClear()

        isLastDocument = false
        // With the cursor null and the end flag cleared, the next loadRequestUsers call starts
        // again from the newest request.
        lastLoadDocument = null
        viewAdapter.notifyDataSetChanged()
    }

    /**
     * 拒否処理
     *
     */
    private fun reject() {
        // Ignores the tap while an approval or rejection is still running or when there is no
        // group id.
        if (isApprovalOrRejectProgress || groupId == null) {
            return
        }

        isApprovalOrRejectProgress = true

        // Positions are turned into rows now, before any reload can change what each position
        // refers to.
        val selectedItemPositions = viewAdapter.getSelectedItemPositions()
        val selectedUserList = ArrayList<CloudGroupRequestData>()
        for (position in selectedItemPositions) {
            selectedUserList.add(requestList[position])
        }

        if (selectedUserList.size > 0) {
            val firestore = Firebase.firestore
            val requestUserRef = firestore.collection(FireStoreStructure.cloud_storage_group_requestsColl)

            // Deletes every selected request in one transaction, so either all of them are removed
            // or none are.
            firestore.runTransaction { transaction ->
                for (item in selectedUserList) {
                    val requestUserDocRef = requestUserRef
                        .document(groupId!!)
                        .collection(FireStoreStructure.cloud_storage_group_requestsColl_request_usersColl)
                        .document(item.userId)
                    transaction.delete(requestUserDocRef)
                }
            }.addOnSuccessListener {
                Log.d("debug-store", "reject success")
                Toast.makeText(applicationContext, resources.getString(R.string.reject_success_message), Toast.LENGTH_LONG).show()
                // Cleared before resetRequestList, which would otherwise return early on this
                // flag.
                isApprovalOrRejectProgress = false
                resetRequestList()
            }.addOnFailureListener {
                Log.d("debug-store", "reject failure:${it}")
                Toast.makeText(applicationContext, resources.getString(R.string.reject_failure_message), Toast.LENGTH_LONG).show()
                isApprovalOrRejectProgress = false
                resetRequestList()
            }
        } else {
            // Nothing was selected, so no write is made and the flag is released at once.
            isApprovalOrRejectProgress = false
        }
    }

    /**
     * 承認処理
     *
     */
    private fun approval() {

        if (isApprovalOrRejectProgress || groupId == null) {
            return
        }

        isApprovalOrRejectProgress = true

        val selectedItemPositions = viewAdapter.getSelectedItemPositions()
        val selectedUserList = ArrayList<CloudGroupRequestData>()
        for (position in selectedItemPositions) {
            selectedUserList.add(requestList[position])
        }

        if (selectedUserList.size > 0) {
            val firestore = Firebase.firestore
            val requestUserRef = firestore.collection(FireStoreStructure.cloud_storage_group_requestsColl)
            val groupsCollRef = firestore.collection(FireStoreStructure.cloud_storage_groupsColl)

            // For each selected user, the request is deleted and a group_users document with the
            // general role is written, all in one transaction; set replaces any existing member
            // document for that user.
            firestore.runTransaction { transaction ->
                for (item in selectedUserList) {
                    // Collection group_requests
                    val requestUserDocRef = requestUserRef
                        .document(groupId!!)
                        .collection(FireStoreStructure.cloud_storage_group_requestsColl_request_usersColl)
                        .document(item.userId)
                    transaction.delete(requestUserDocRef)

                    // Collection group_users
                    val groupUserRef = groupsCollRef
                        .document(groupId!!)
                        .collection(FireStoreStructure.cloud_storage_groupsColl_group_usersColl)
                        .document(item.userId)
                    transaction.set(
                        groupUserRef,
                        FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc(
                            FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.group_user_role_general
                        )
                    )
                }
            }.addOnSuccessListener {
                Log.d("debug-store", "approval success")
                Toast.makeText(applicationContext, resources.getString(R.string.approval_success_message), Toast.LENGTH_LONG).show()
                isApprovalOrRejectProgress = false
                // The list is reset on success and on failure alike, so it is reloaded from the
                // first page either way.
                resetRequestList()
            }.addOnFailureListener {
                Log.d("debug-store", "approval failure:${it}")
                Toast.makeText(applicationContext, resources.getString(R.string.approval_failure_message), Toast.LENGTH_LONG).show()
                isApprovalOrRejectProgress = false
                resetRequestList()
            }
        } else {
            isApprovalOrRejectProgress = false
        }
    }
}
