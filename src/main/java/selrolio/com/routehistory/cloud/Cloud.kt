/*
 * Cloud home screen listing log files stored in Firestore for either the signed-in user's private
 * folder or a chosen group, newest update first, loaded one page at a time as the list reaches its
 * bottom. changeFolder resets the paging state and starts loading, and loadCloudLogs uses
 * isLoading and isLastDocument as guards and continues from lastLoadDocument. On creation the
 * screen reopens the folder saved in preferences, then syncs the user's group memberships into the
 * local cloud_groups table while reloadCloudGroup is set. The menu and dialogs switch folders,
 * manage or leave a group, open or delete a file, and open a file by its shared download URL.
 */
package selrolio.com.routehistory.cloud

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.CloudListRecyclerViewAdapter
import selrolio.com.routehistory.adapter.CloudLogListData
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.checkNoAds
import selrolio.com.routehistory.functions.convertFileSize
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.functions.getDistanceString
import selrolio.com.routehistory.functions.getHHmmssString
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.Start
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.ktx.storage
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * クラウドのホーム画面(個人フォルダまたはグループのログファイル一覧)
 */
class Cloud : AppCompatActivity() {

    lateinit var database: AppDatabase
    lateinit var toolbarTitle: TextView
    lateinit var adView: AdView
    lateinit var cloudLogListView: RecyclerView
    lateinit var viewAdapter: CloudListRecyclerViewAdapter
    /**
     * The adapter shares this list; it is appended to in Firestore success callbacks and cleared
     * in changeFolder, all on the main thread.
     */
    var cloudLogList = ArrayList<CloudLogListData>()

    /**
     * グループ一覧の同期中(InsertCloudGroupHandlerが最後の1件でfalseにする)
     */
    var reloadCloudGroup = false

    /**
     * 表示中のグループ(nullは個人フォルダ)
     */
    var currentCloudGroup: CloudGroup? = null
    val handler = Handler()

    /**
     * Paging state: isLoading blocks overlapping requests, isLastDocument stops paging after an
     * empty page, and lastLoadDocument is the cursor the next page starts after. changeFolder
     * resets all three.
     */
    var isLoading = false
    var isLastDocument = false
    var lastLoadDocument: DocumentSnapshot? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        database = AppDatabase.getInstance(applicationContext)!!

        setContentView(R.layout.activity_cloud)

        // サインインしていない場合は閉じる
        if (Start.auth.currentUser == null) {
            // Returning here skips all view setup, so the lateinit views below are never assigned
            // on this path.
            finish()
            return
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbarTitle = findViewById(R.id.my_toolbar_title)

        adView = findViewById(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())

        viewAdapter = CloudListRecyclerViewAdapter(cloudLogList)
        viewAdapter.setOnItemClickListener(object : CloudListRecyclerViewAdapter.onItemClickListener {
            override fun onClickRow(position: Int) {
                if (position >= 0) selectLog(cloudLogList[position])
            }
        })
        cloudLogListView = findViewById<RecyclerView>(R.id.cloud_log_list).apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(this@Cloud)
            adapter = viewAdapter
        }
        cloudLogListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        cloudLogListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the bottom is reached; repeat calls while a
                // page is loading, or after the last one, return at loadCloudLogs' guards.
                if (!recyclerView.canScrollVertically(1)) {
                    loadCloudLogs()
                }
            }
        })

        findViewById<Button>(R.id.subscription_button).setOnClickListener {
            startActivity(Intent(applicationContext, CloudBillingActivity::class.java))
        }

        findViewById<Button>(R.id.url_download_button).setOnClickListener {
            openDownloadUrl()
        }

        // 最後に開いたフォルダを開く
        val lastGroupId = AppPreferences.get("LastOpenCloudGroupID") as String
        if (lastGroupId.isNotEmpty()) {
            val group = Ref.ObjectRef<CloudGroup?>()
            // join blocks the main thread until LoadLastGroupTask has run, and changeFolder then
            // gets whatever group.element holds; a null there opens the private folder.
            thread(block = LoadLastGroupTask(group, this, lastGroupId)).join()
            changeFolder(group.element)
        } else {
            changeFolder(null)
        }

        // Runs after a folder has been opened; the sync goes on in Firestore callbacks after
        // onCreate returns.
        syncCloudGroups()
    }

    override fun onResume() {
        super.onResume()
        if (Start.auth.currentUser == null) {
            finish()
            return
        }
        if (checkNoAds()) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
        }
        // The paid-member notice is shown only when checkCloudPaidMember is false.
        findViewById<LinearLayout>(R.id.no_paid_user).visibility = if (checkCloudPaidMember()) View.GONE else View.VISIBLE
        // 他の画面で変更されたグループ名を反映(同期中はローカルのグループを読まない)
        if (!reloadCloudGroup) thread(block = RefreshCurrentGroupTask(this))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cloud, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Group settings and leaving apply only to a group, so both are hidden in the private
        // folder; changeFolder calls invalidateOptionsMenu so this runs again.
        menu.findItem(R.id.menu_group_settings).isVisible = currentCloudGroup != null
        menu.findItem(R.id.menu_leave_group).isVisible = currentCloudGroup != null
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_change_folder -> selectFolder()
            R.id.menu_create_group -> startActivity(Intent(applicationContext, CloudGroupCreate::class.java))
            R.id.menu_request_group -> startActivity(Intent(applicationContext, CloudGroupRequest::class.java))
            // let skips the action when no group is open; the CloudGroup itself is passed as the
            // extra.
            R.id.menu_group_settings -> currentCloudGroup?.let {
                val intent = Intent(applicationContext, CloudGroupSettings::class.java)
                intent.putExtra(CloudGroupSettings.EXTRA_DATA_GROUPDOCUMENT, it)
                startActivity(intent)
            }
            R.id.menu_leave_group -> currentCloudGroup?.let { leaveGroup(it) }
            R.id.menu_user_settings -> startActivity(Intent(applicationContext, CloudUserSettings::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * フォルダを切り替える(nullは個人フォルダ)
     */
    fun changeFolder(group: CloudGroup?) {
        // The paging fields are reset before the loadCloudLogs call at the end; otherwise the new
        // folder would continue from the old folder's cursor or be blocked by a stale isLoading.
        currentCloudGroup = group
        invalidateOptionsMenu()
        cloudLogList.clear()
        viewAdapter.notifyDataSetChanged()
        lastLoadDocument = null
        isLastDocument = false
        isLoading = false

        if (group == null) {
            toolbarTitle.text = resources.getString(R.string.personal_folder)
            // Clearing the saved id makes the next launch open the private folder.
            AppPreferences.set("LastOpenCloudGroupID", "")
        } else {
            // The stored name, or the id when there is no name, is shown at once; the group
            // document is fetched afterwards.
            toolbarTitle.text = group.groupName ?: group.groupId
            Firebase.firestore.collection(FireStoreStructure.cloud_storage_groupsColl)
                .document(group.groupId)
                .get()
                .addOnSuccessListener(ChangeFolderSnapshotHandler(group, this))
                .addOnFailureListener {
                    // グループが読めない(削除された、または退出した)場合はローカルから削除して個人フォルダへ
                    Log.d("debug-store", "get group doc failure:$it")
                    thread(block = DeleteGroupTask(this, group))
                    // This runs later, after the first page for the group has already been
                    // requested; if that page arrives after this switch, the folder check in
                    // loadCloudLogs drops it.
                    changeFolder(null)
                }
        }
        loadCloudLogs()
    }

    /**
     * 表示中のフォルダのログファイルを1ページ読み込む
     */
    fun loadCloudLogs() {
        // Also returns when signed out, since the private folder path needs the user id.
        if (isLoading || isLastDocument || Start.auth.currentUser == null) return
        isLoading = true

        // The folder is captured so each response can be compared with the folder shown when it
        // arrives.
        val group = currentCloudGroup
        val collection = if (group == null) {
            Firebase.firestore.collection(FireStoreStructure.cloud_storage_private_usersColl)
                .document(Start.auth.currentUser!!.uid)
                .collection(FireStoreStructure.cloud_storage_private_usersColl_log_filesColl)
        } else {
            Firebase.firestore.collection(FireStoreStructure.cloud_storage_groupsColl)
                .document(group.groupId)
                .collection(FireStoreStructure.cloud_storage_groupsColl_group_log_filesColl)
        }
        // startAfter continues past the last document of the previous page, e.g. with a limit of N
        // the second call returns documents N+1 to 2N.
        var query = collection.orderBy("update_timestamp", Query.Direction.DESCENDING)
        if (lastLoadDocument != null) query = query.startAfter(lastLoadDocument!!)
        query.limit(Constants.cloudLoadLimit)
            .get()
            .addOnSuccessListener { snapshot ->
                // 読み込み中にフォルダが変わった場合は捨てる
                if (group != currentCloudGroup) return@addOnSuccessListener
                // An empty page ends paging for this folder until changeFolder resets
                // isLastDocument. A page shorter than the limit does not set it, so the next
                // trigger fetches once more and gets the empty page.
                if (snapshot.isEmpty) {
                    isLastDocument = true
                    isLoading = false
                    return@addOnSuccessListener
                }
                // The last document of this page becomes the cursor for the next one.
                lastLoadDocument = snapshot.documents[snapshot.size() - 1]
                for (document in snapshot.documents) {
                    // data!! assumes every listed document has fields; each document is parsed the
                    // same way whichever folder it came from, and an untitled file shows its start
                    // time as its title.
                    val doc = FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc.from(document.data!!)
                    val startDate = getDateTime(doc.start_timestamp)
                    cloudLogList.add(
                        CloudLogListData(
                            document,
                            if (doc.title.isNullOrEmpty()) startDate else doc.title,
                            startDate,
                            getDateTime(doc.end_timestamp),
                            getDistanceString(doc.distance),
                            getHHmmssString(doc.time),
                            convertFileSize(doc.file_size)
                        )
                    )
                }
                viewAdapter.notifyDataSetChanged()
                // Cleared before the fill-the-screen check below, which would otherwise return at
                // once at its isLoading guard.
                isLoading = false
                // 画面が埋まらない場合は続けて読む
                if (!cloudLogListView.canScrollVertically(1)) loadCloudLogs()
            }
            .addOnFailureListener {
                Log.d("debug-store", "get log files failure:$it")
                // The cursor is left unchanged on failure, so the next scroll to the bottom
                // retries the same page.
                isLoading = false
            }
    }

    /**
     * 自分のグループ一覧をローカルのcloud_groupsに同期する
     */
    private fun syncCloudGroups() {
        // Set before the request so onResume skips its local group refresh while the table is
        // being rebuilt.
        reloadCloudGroup = true
        val firestore = Firebase.firestore
        firestore.collection(FireStoreStructure.usersColl)
            .document(Start.auth.currentUser!!.uid)
            .collection(FireStoreStructure.usersColl_groupsColl)
            .get()
            .addOnSuccessListener { snapshot ->
                thread(block = ClearCloudGroupsTask(this)).join()
                if (snapshot.isEmpty) {
                    reloadCloudGroup = false
                    return@addOnSuccessListener
                }
                // One group document read per membership. The index is passed along so the
                // callback that handles the last entry can end the sync.
                for ((index, groupDoc) in snapshot.withIndex()) {
                    firestore.collection(FireStoreStructure.cloud_storage_groupsColl)
                        .document(groupDoc.id)
                        .get()
                        .addOnSuccessListener(InsertCloudGroupHandler(snapshot, index, this))
                        .addOnFailureListener {
                            Log.d("debug-store", "get groupdoc failure:$it")
                            // When the group document cannot be read, only the membership document
                            // goes to InsertCloudGroupIdTask for a local row.
                            thread(block = InsertCloudGroupIdTask(this, groupDoc))
                            if (snapshot.size() == index + 1) reloadCloudGroup = false
                        }
                }
            }
            .addOnFailureListener {
                Log.d("debug-store", "get groupList failure:$it")
                reloadCloudGroup = false
            }
    }

    /**
     * 個人フォルダと各グループから開くフォルダを選ぶ
     */
    private fun selectFolder() {
        // The DAO read runs off the main thread, and the dialog is posted back because views may
        // only be touched there.
        thread {
            val groups = database.gpsLogDao().getCloudGroupsAll()
            val names = ArrayList<String>()
            names.add(resources.getString(R.string.personal_folder))
            for (group in groups) names.add(group.groupName ?: group.groupId)
            handler.post {
                // Entry 0 is the private folder added first, so which - 1 indexes groups, e.g.
                // which 2 opens groups[1].
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.change_folder))
                    .setItems(names.toTypedArray()) { _, which ->
                        changeFolder(if (which > 0) groups[which - 1] else null)
                    }
                    .setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
                    .show()
            }
        }
    }

    /**
     * ログを開くか削除するかを選ぶ
     */
    private fun selectLog(logData: CloudLogListData) {
        // Choice 0 opens the file; any other choice goes to the delete confirmation.
        val items = arrayOf(resources.getString(R.string.open_cloud_log), resources.getString(R.string.delete))
        AlertDialog.Builder(this)
            .setTitle(logData.title)
            .setItems(items) { _, which ->
                if (which == 0) {
                    val intent = Intent(applicationContext, CloudLogViewActivity::class.java)
                    // The viewer gets the file's document data parsed again from the snapshot, not
                    // the snapshot itself.
                    intent.putExtra(
                        CloudLogViewActivity.EXTRA_DATA_LOGDOCUMENTDATA,
                        FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDoc.from(logData.documentSnapshot.data!!)
                    )
                    startActivity(intent)
                } else {
                    deleteLog(logData)
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    /**
     * ファイルを削除してから、その記録を削除する
     */
    private fun deleteLog(logData: CloudLogListData) {
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.delete_cloud_log_confirm, logData.title))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                val filePath = logData.documentSnapshot.data!!["file_path"] as String
                val deleteFileRef = Firebase.storage.reference.child(filePath)
                deleteFileRef.delete()
                    .addOnSuccessListener(DeleteLogFileSuccessHandler(deleteFileRef, logData, this))
                    .addOnFailureListener {
                        // Failures other than a missing file are only logged, and both the file
                        // and its record remain.
                        Log.d("debug-storage", "delete failure:$it")
                        // ファイルがすでに無い場合は記録だけを削除する
                        if (it is StorageException && it.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                            logData.documentSnapshot.reference.delete()
                                .addOnSuccessListener(DeleteLogRecordSuccessHandler(this, logData))
                        }
                    }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    /**
     * グループから退出する(オーナーは不可)
     */
    private fun leaveGroup(group: CloudGroup) {
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.leave_group_confirm, group.groupName ?: group.groupId))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                val db = Firebase.firestore
                // The group is read first; only a failed read shows the failure toast here, and a
                // successful read is handled by LeaveGroupOwnerCheck.
                db.collection(FireStoreStructure.cloud_storage_groupsColl)
                    .document(group.groupId)
                    .get()
                    .addOnSuccessListener(LeaveGroupOwnerCheck(db, group, this))
                    .addOnFailureListener {
                        Toast.makeText(applicationContext, resources.getString(R.string.leaving_failure_message), Toast.LENGTH_SHORT).show()
                    }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    /**
     * 共有されたダウンロードURLからログを開く
     */
    private fun openDownloadUrl() {
        val urlEdit = EditText(this)
        urlEdit.hint = resources.getString(R.string.download_url_hint)
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.url_download))
            .setView(urlEdit)
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                val url = urlEdit.text.toString().trim()
                // Blank input after trimming does nothing; any other text goes to the viewer as
                // entered.
                if (url.isNotEmpty()) {
                    val intent = Intent(applicationContext, CloudLogViewActivity::class.java)
                    intent.putExtra(CloudLogViewActivity.EXTRA_DATA_CLOUDSTORAGEDOWNLOADURL, url)
                    startActivity(intent)
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> }
            .show()
    }
}
