/*
 * Lets a group owner or admin manage one cloud group: view and copy its ID, rename it, open the
 * approval and user-management screens, and delete it. onCreate reads the CloudGroup from the
 * intent, then asynchronously loads the signed-in user's membership document from Firestore and
 * closes the screen unless the role is owner or admin. The UI is wired before that lookup returns,
 * so handlers check groupUserDoc and the isUpdateRunning and isChangeActivity flags to hold back
 * actions. A rename writes to Firestore and then to the local database. Deletion goes through a
 * callable Cloud Function whose integer result picks the dialog that is shown.
 */
package selrolio.com.routehistory.cloud

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import selrolio.com.routehistory.R
import selrolio.com.routehistory.Extension.removeSpaceAndNewLine
import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.Functions_Delete_Result
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkPremiumAddon
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.getUnixTimeDiff
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Start

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

import kotlin.concurrent.thread

class CloudGroupSettings : AppCompatActivity() {

    companion object{
        /**
         * Intent extra key under which the caller passes the serialized CloudGroup to show;
         * onCreate reads it with getSerializableExtra.
         */
        const val EXTRA_DATA_GROUPDOCUMENT = "selrolio.com.routehistory.groupinfo"
    }

    lateinit var database: AppDatabase
    lateinit var groupNameEditText: EditText

    /**
     * Time of the last confirmed rename, from getUnixTime. It is set when the user confirms, not
     * when the write succeeds, so a failed write still starts the 60-unit wait. At 0 it is
     * compared against the start of the Unix epoch.
     */
    var lastUpdateTimestamp: Long = 0
    /**
     * True from rename confirmation until Firestore's success or failure listener runs. It blocks
     * a second rename while one is in flight.
     */
    var isUpdateRunning: Boolean = false
    /**
     * True while a child screen opened from this one is showing. updateGroupName returns silently
     * while it is set.
     */
    var isChangeActivity: Boolean = false
    var groupInfo: CloudGroup? = null
    var groupUserDoc:FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc? = null
    /**
     * The child result itself is ignored. The callback only clears isChangeActivity so renaming
     * works again after returning.
     */
    val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        isChangeActivity = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val db = Firebase.firestore

        // The !! throws if getInstance yields null, so a database is required before anything else
        // runs.
        database = AppDatabase.getInstance(applicationContext)!!
        setContentView(R.layout.activity_cloud_group_settings)

        // A missing or null extra gives null here, and the check below then finishes the activity
        // before any Firestore access.
        groupInfo = intent.getSerializableExtra(EXTRA_DATA_GROUPDOCUMENT) as CloudGroup?

        if(groupInfo == null || checkPremiumAddon() == false){
            finish()
            return
        }

        // Reads groups/{groupId}/users/{uid} for the current user. currentUser!! throws if no user
        // is signed in. The result arrives after the rest of onCreate has already built the UI.
        db.collection(FireStoreStructure.cloud_storage_groupsColl)
            .document(groupInfo!!.groupId)
            .collection(FireStoreStructure.cloud_storage_groupsColl_group_usersColl)
            .document(Start.auth.currentUser!!.uid)
            .get()
            .addOnSuccessListener { membershipDoc ->
                // A user with no membership document gets no groupUserDoc.
                groupUserDoc = membershipDoc.data?.let { FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.from(it) }
                // A missing document or role falls back to "", which equals neither role constant,
                // so such users are sent away too.
                if(groupUserDoc?.role ?: "" != FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.group_user_role_owner
                    && groupUserDoc?.role ?: "" != FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.group_user_role_admin
                ){
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.not_permission),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            }
            .addOnFailureListener{
                // A failed read is handled the same way as a missing permission: toast, then
                // close.
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.not_permission),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }

        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The group ID is shown as text, and tapping it copies the ID.
        findViewById<TextView>(R.id.group_id_text).setText(groupInfo!!.groupId)
        findViewById<TextView>(R.id.group_id_text).setOnClickListener {
            // Puts the raw group ID on the system clipboard as plain text. The "label" string is
            // only the clip's description.
            val clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", groupInfo!!.groupId)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.copy_finish),
                Toast.LENGTH_LONG
            ).show()
        }

        groupNameEditText= findViewById(R.id.group_name_edit)
        // A null group name shows as an empty field instead of the text "null".
        groupNameEditText.text = groupInfo!!.groupName.let{
            if(it == null) "".toEditable() else it.toEditable()
        }

        findViewById<Button>(R.id.group_name_update_button).setOnClickListener {
            updateGroupName()
        }
        findViewById<Button>(R.id.user_approval_button).setOnClickListener {
            // Until the membership lookup has filled groupUserDoc, these buttons do nothing. The
            // flag is set before launch so a rename cannot start while the child screen is open.
            if(groupInfo != null && groupUserDoc != null) {
                isChangeActivity = true
                val intent = Intent(applicationContext, CloudGroupApproval::class.java)
                intent.putExtra(CloudGroupApproval.EXTRA_DATA_GROUPID, groupInfo!!.groupId)
                startForResult.launch(intent)
            }
        }

        findViewById<Button>(R.id.user_management_button).setOnClickListener {
            if(groupInfo != null && groupUserDoc != null) {
                isChangeActivity = true
                val intent = Intent(applicationContext, CloudGroupUserManagement::class.java)
                intent.putExtra(CloudGroupUserManagement.EXTRA_DATA_GROUPID, groupInfo!!.groupId)
                startForResult.launch(intent)
            }
        }

        // No role check is made here. The callable's PERMISSON_DENIED result covers a non-owner
        // attempt.
        findViewById<Button>(R.id.group_delete_button).setOnClickListener {
            deleteGroup()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishing first means up-navigation always just closes this screen and returns to
        // whatever launched it.
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Runs its guards in order and shows a toast for the first one that fails: a rename already in
     * flight, an empty name, an unchanged name, too soon since the last rename, and not the owner.
     * Premium, child-screen and missing-group cases return with no message. Only after all of them
     * pass does a confirmation dialog start the write.
     */
    private fun updateGroupName(){
        // 二重起動チェック
        if(isUpdateRunning == true){
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.update_running),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // 空チェック
        if(groupNameEditText.text.toString().removeSpaceAndNewLine().length <= 0){
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.toast_not_input_group_name),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // 編集なかったら処理しない
        if(groupNameEditText.text.toString() == groupInfo?.groupName){
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.not_change_group_name),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // 60秒経ってないとエラー
        if(getUnixTimeDiff(lastUpdateTimestamp,getUnixTime()) < 60){
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.can_not_update_short_interval),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // オーナーしか変更できない
        if(groupUserDoc?.role ?: "" != FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.group_user_role_owner){
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.can_edit_group_name_owner_only),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The premium state is checked again at press time because it may have changed since
        // onCreate.
        if(checkPremiumAddon() == false || isChangeActivity || groupInfo == null)
            return

        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.group_update_confirm))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                isUpdateRunning = true
                lastUpdateTimestamp = getUnixTime()

                // The name is read when OK is pressed, so edits made while the dialog is open are
                // included.
                val newGroupName = groupNameEditText.text.toString()

                val db = Firebase.firestore
                val docRef = db.collection(FireStoreStructure.cloud_storage_groupsColl)
                    .document(groupInfo!!.groupId)
                // Only the group-name field of the group document changes. Firestore's update
                // fails if that document no longer exists, which leads to the failure toast.
                docRef
                    .update(FireStoreCloudStorageGroupsCollGroupDoc.field_group_name, newGroupName)
                    .addOnSuccessListener {
                        isUpdateRunning = false
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.update_group_name_success),
                            Toast.LENGTH_LONG
                        ).show()

                        // The local copy changes only after Firestore accepts the write. Both the
                        // in-memory groupInfo and the DAO row are updated on a background thread,
                        // off the main thread.
                        thread{
                            // ローカルのDB更新
                            groupInfo!!.groupName = newGroupName
                            database.gpsLogDao().updateCloudGroup(groupInfo!!)
                        }
                    }
                    .addOnFailureListener{
                        isUpdateRunning = false
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.update_group_name_failure),
                            Toast.LENGTH_LONG
                        ).show()
                    }
            }
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .show()
    }

    /**
     * Asks twice before calling the server-side deleteGroup function with the group ID. In the
     * second dialog the OK label sits on the negative button and starts the call, while Cancel
     * sits on the positive button.
     */
    private fun deleteGroup(){
        if(checkPremiumAddon() == false || groupInfo == null)
            return

        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.confirmation))
            .setMessage(resources.getString(R.string.delete_group_confirm))
            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.confirmation))
                    .setMessage(resources.getString(R.string.final_delete_group_confirm))
                    .setNegativeButton(resources.getString(R.string.ok)) { _, _ ->

                        Firebase.functions("asia-northeast1")
                            .getHttpsCallable("deleteFunctions-deleteGroup")
                            .call(groupInfo!!.groupId)
                            .continueWith { task ->
                                when (task.result.data as Int) {
                                    // Each result code from the callable gets its own dialog. Only
                                    // success closes the activity, and only after the user presses
                                    // OK. The deleted group also leaves the local list and the
                                    // last opened folder.
                                    Functions_Delete_Result.SUCCESS.result -> {
                                        // Captures the group in a local val so the background
                                        // thread deletes that exact object.
                                        val deletedGroup = groupInfo!!
                                        // The local row is removed without waiting for the user to
                                        // press OK on the result dialog.
                                        thread { database.gpsLogDao().deleteCloudGroup(deletedGroup) }
                                        // Clears the saved last-opened group only if it points at
                                        // the deleted group. A stored ID for a different group is
                                        // left as it is.
                                        if (AppPreferences.get("LastOpenCloudGroupID") == deletedGroup.groupId) {
                                            AppPreferences.set("LastOpenCloudGroupID", "")
                                        }
                                        AlertDialog.Builder(this)
                                            .setTitle(resources.getString(R.string.confirmation))
                                            .setMessage(resources.getString(R.string.finish_delete_group_confirm))
                                            .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                                                finish()
                                            }
                                            .show()
                                    }

                                    // The remaining result codes only show a message and leave the
                                    // screen open. Any code not listed falls to the unknown-error
                                    // dialog.
                                    Functions_Delete_Result.NOT_FIND_DETA.result -> AlertDialog.Builder(this)
                                        .setTitle(resources.getString(R.string.confirmation))
                                        .setMessage(resources.getString(R.string.error_delete_group_confirm_not_find_data))
                                        .setPositiveButton(resources.getString(R.string.ok), null)
                                        .show()

                                    Functions_Delete_Result.PERMISSON_DENIED.result -> AlertDialog.Builder(this)
                                        .setTitle(resources.getString(R.string.confirmation))
                                        .setMessage(resources.getString(R.string.error_delete_group_confirm_permisson_denied))
                                        .setPositiveButton(resources.getString(R.string.ok), null)
                                        .show()

                                    Functions_Delete_Result.ALREADY_INPROGRESS.result -> AlertDialog.Builder(this)
                                        .setTitle(resources.getString(R.string.confirmation))
                                        .setMessage(resources.getString(R.string.error_delete_group_confirm_already_inprogress))
                                        .setPositiveButton(resources.getString(R.string.ok), null)
                                        .show()

                                    else -> AlertDialog.Builder(this)
                                        .setTitle(resources.getString(R.string.confirmation))
                                        .setMessage(resources.getString(R.string.unknown_error))
                                        .setPositiveButton(resources.getString(R.string.ok), null)
                                        .show()
                                }
                            }
                            .addOnFailureListener {
                                // The listener is attached to the continueWith task. It runs when
                                // the call itself fails, because task.result then throws, and when
                                // the continuation throws.
                                Log.d("debug-functions", "error:${it}")
                                // The user sees the same unknown-error dialog as for an
                                // unrecognized result code, and the screen stays open.
                                AlertDialog.Builder(this)
                                    .setTitle(resources.getString(R.string.confirmation))
                                    .setMessage(resources.getString(R.string.unknown_error))
                                    .setPositiveButton(resources.getString(R.string.ok), null)
                                    .show()
                            }
                    }
                    .setPositiveButton(resources.getString(R.string.cancel), null)
                    .show()
            }
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .show()
    }
}
