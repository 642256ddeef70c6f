/*
 * Shows the signed-in user's account screen: it loads the user's Firestore document, lets the user
 * rename their display name, opens the billing screen and deletes the account through a callable
 * Cloud Function. onCreate wires the buttons and starts the document fetch, whose result fills
 * userDoc and the name field; updateUserName depends on that fetch having succeeded. Three flags
 * shared across the class (isChangeActivity, isUpdateRunning, isDeleteRunning) stop repeated
 * launches, overlapping updates and navigation while deletion runs. A missing document or failed
 * fetch signs the user out, clears local cloud groups and restarts at the log list with a cleared
 * task.
 */
package selrolio.com.routehistory.cloud

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.GPSLogListActivity
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollUserDoc
import selrolio.com.routehistory.data.Functions_Delete_Result
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.getUnixTimeDiff
import selrolio.com.routehistory.functions.registerCloudPaidMember
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.global.Start

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

import kotlin.concurrent.thread

/**
 * ユーザー設定画面
 */
class CloudUserSettings : AppCompatActivity() {

    /**
     * Time of the last confirmed name update; starting at 0 means the first interval check
     * measures from 0 rather than from a real update.
     */
    var lastUpdateTimestamp = 0L
    /**
     * Stays null until the Firestore fetch in onCreate succeeds, and updateUserName refuses to run
     * while it is null.
     */
    var userDoc: FireStoreUsersCollUserDoc? = null

    /**
     * Assigned in onCreate after setContentView, then read by updateUserName when sending the new
     * name.
     */
    lateinit var displayNameEditText: EditText
    /**
     * Used only from worker threads to drop local cloud groups when the account data cannot be
     * loaded.
     */
    lateinit var database: AppDatabase

    /**
     * 別画面へ遷移中かどうか（戻ってきた時に解除する）
     */
    var isChangeActivity = false
    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires. Its callback clears isChangeActivity whatever the result, so
     * the billing button works again after returning.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            isChangeActivity = false
        }

    /**
     * Set when the user confirms a rename and cleared by either Firestore listener, so only one
     * update is in flight.
     */
    var isUpdateRunning = false
    /**
     * True from the final delete confirmation until the server reports failure or an error; while
     * true, back and up navigation do nothing.
     */
    var isDeleteRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetched before the auth check because the failure dialogs later run deletions through
        // it.
        database = AppDatabase.getInstance(applicationContext)!!

        setContentView(R.layout.activity_cloud_user_settings)

        // Everything below dereferences currentUser with !!, so the screen closes before reaching
        // any of it when nobody is signed in.
        if (Start.auth.currentUser == null) {
            finish()
            return
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val userIDText = findViewById<TextView>(R.id.user_id_text)
        userIDText.text = Start.auth.currentUser!!.uid

        displayNameEditText = findViewById(R.id.display_name_edit)

        val displayNameUpdateButton = findViewById<Button>(R.id.display_name_update_button)
        displayNameUpdateButton.setOnClickListener {
            updateUserName()
        }

        val subscriptionButton = findViewById<Button>(R.id.subscription_button)
        subscriptionButton.setOnClickListener {
            // Ignores taps while a launch is pending, so rapid taps open the billing screen once.
            if (!isChangeActivity) {
                isChangeActivity = true
                val intent = Intent(applicationContext, CloudBillingActivity::class.java)
                startForResult.launch(intent)
            }
        }

        val userDeleteButton = findViewById<Button>(R.id.user_delete_button)
        userDeleteButton.setOnClickListener {
            deleteUser()
        }

        // The user's document is keyed by their uid inside the users collection.
        val docRef = Firebase.firestore.collection(FireStoreStructure.usersColl)
            .document(Start.auth.currentUser!!.uid)
        docRef.get().addOnSuccessListener { document ->
            Log.d("debug-store", "get user data success")
            if (document.exists()) {
                // A document whose id differs from the current uid closes the screen instead of
                // showing another user's data.
                if (document.id == Start.auth.currentUser!!.uid) {
                    // exists() was checked above, so data is expected to be present for the !!
                    // here.
                    userDoc = FireStoreUsersCollUserDoc.from(document.data!!)
                    val displayName = userDoc?.display_name ?: ""
                    // An absent display_name leaves the field empty rather than showing null.
                    displayNameEditText.text = displayName.toEditable()
                } else {
                    finish()
                }
            } else {
                // No document for this uid: after OK the user is signed out and sent back to the
                // log list.
                AlertDialog.Builder(this)
                    .setTitle(this.resources.getString(R.string.confirmation))
                    .setMessage(this.resources.getString(R.string.user_data_not_find))
                    .setPositiveButton(this.resources.getString(R.string.ok)) { _, _ ->
                        Start.auth.signOut()
                        // Clears the remembered cloud group so the list does not reopen a group
                        // from the signed-out account.
                        AppPreferences.set("LastOpenCloudGroupID", "")
                        // 現在の全Cloudグループをローカルから削除
                        thread {
                            // Runs off the UI thread and is not awaited, so navigation below
                            // proceeds while the deletion may still be running.
                            database.gpsLogDao().deleteAllCloudGroups()
                        }
                        registerCloudPaidMember(false)
                        val intent = Intent(applicationContext, GPSLogListActivity::class.java)
                        // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return
                        // to this signed-out screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startForResult.launch(intent)
                    }.show()
            }
        }.addOnFailureListener { e ->
            Log.d("debug-store", "get user data failure:$e")
            // A fetch failure is handled exactly like a missing document: same dialog, sign-out,
            // cleanup and restart.
            AlertDialog.Builder(this)
                .setTitle(this.resources.getString(R.string.confirmation))
                .setMessage(this.resources.getString(R.string.user_data_not_find))
                .setPositiveButton(this.resources.getString(R.string.ok)) { _, _ ->
                    Start.auth.signOut()
                    AppPreferences.set("LastOpenCloudGroupID", "")
                    // 現在の全Cloudグループをローカルから削除
                    thread {
                        database.gpsLogDao().deleteAllCloudGroups()
                    }
                    registerCloudPaidMember(false)
                    val intent = Intent(applicationContext, GPSLogListActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startForResult.launch(intent)
                }.show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false leaves the screen open while deletion is running.
        if (isDeleteRunning) return false
        this.finish()
        return super.onSupportNavigateUp()
    }

    /**
     * ユーザー削除実行中は、バックキーを反応させない
     */
    override fun onBackPressed() {
        // Matches onSupportNavigateUp so neither path leaves mid-deletion.
        if (isDeleteRunning) return
        super.onBackPressed()
    }

    /**
     * Checks run in order (update in flight, interval, user data loaded, signed in, screen change
     * pending) and the first failing one stops with a toast or silently; only then is confirmation
     * asked.
     */
    private fun updateUserName() {
        if (isUpdateRunning) {
            Toast.makeText(
                applicationContext, this.resources.getString(R.string.update_running),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // For example, a last update at 1000 and a current time of 1030 give a diff of 30, which
        // is rejected; 1060 gives 60 and passes.
        val diff = getUnixTimeDiff(lastUpdateTimestamp, getUnixTime())
        if (diff < 60) {
            Toast.makeText(
                applicationContext, this.resources.getString(R.string.can_not_update_short_interval),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (userDoc == null) {
            Toast.makeText(
                applicationContext, this.resources.getString(R.string.not_get_user_info),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (Start.auth.currentUser == null) return

        // Silent return while another activity is being launched.
        if (isChangeActivity) return
        AlertDialog.Builder(this)
            .setTitle(this.resources.getString(R.string.confirmation))
            .setMessage(this.resources.getString(R.string.user_update_confirm))
            .setPositiveButton(this.resources.getString(R.string.ok)) { _, _ ->
                isUpdateRunning = true
                // Stamped on confirmation, before the result is known, so a failed update still
                // starts the 60 wait.
                lastUpdateTimestamp = getUnixTime()

                val docRef = Firebase.firestore.collection(FireStoreStructure.usersColl)
                    .document(Start.auth.currentUser!!.uid)
                // Only the display_name field is written, and the text is sent as typed, including
                // an empty string.
                docRef.update(FireStoreUsersCollUserDoc.field_display_name,
                    displayNameEditText.text.toString())
                    .addOnSuccessListener {
                        Log.d("debug-store", "update user info success")
                        isUpdateRunning = false
                        Toast.makeText(applicationContext,
                            this.resources.getString(R.string.update_display_name_success),
                            Toast.LENGTH_LONG).show()
                    }
                    .addOnFailureListener { e ->
                        Log.d("debug-store", "update user info failure:$e")
                        isUpdateRunning = false
                        Toast.makeText(applicationContext,
                            this.resources.getString(R.string.update_display_name_failure),
                            Toast.LENGTH_SHORT).show()
                    }
            }.setNegativeButton(this.resources.getString(R.string.cancel), null).show()
    }

    /**
     * Deletion needs two confirmations; on the second dialog the OK action sits on the negative
     * button and cancel on the positive one.
     */
    private fun deleteUser() {
        if (Start.auth.currentUser == null) return

        AlertDialog.Builder(this)
            .setTitle(this.resources.getString(R.string.confirmation))
            .setMessage(this.resources.getString(R.string.user_delete_confirm))
            .setPositiveButton(this.resources.getString(R.string.ok)) { _, _ ->
                AlertDialog.Builder(this)
                    .setTitle(this.resources.getString(R.string.confirmation))
                    .setMessage(this.resources.getString(R.string.user_delete_confirm_final))
                    .setNegativeButton(this.resources.getString(R.string.ok)) { _, _ ->
                        isDeleteRunning = true
                        // Calls the named function in the asia-northeast1 region with no
                        // arguments; the callable request carries the user's auth token.
                        Firebase.functions("asia-northeast1")
                            .getHttpsCallable("deleteFunctions-deleteUser").call()
                            .continueWith { task ->
                                val result = task.result.data as Int
                                // Both a fresh deletion and one already in progress count as
                                // success; isDeleteRunning stays true so navigation stays blocked
                                // until OK signs out.
                                if (result == Functions_Delete_Result.SUCCESS.result ||
                                    result == Functions_Delete_Result.ALREADY_INPROGRESS.result) {
                                    // 削除実行成功(サーバー側で削除が実行された)
                                    AlertDialog.Builder(this)
                                        .setTitle(this.resources.getString(R.string.confirmation))
                                        .setMessage(this.resources.getString(R.string.user_delete_success))
                                        .setPositiveButton(this.resources.getString(R.string.ok)) { _, _ ->
                                            Start.auth.signOut()
                                            // Restarts at the log list with a cleared task, as in
                                            // the load-failure path.
                                            val intent = Intent(applicationContext, GPSLogListActivity::class.java)
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            startForResult.launch(intent)
                                        }.show()
                                } else if (result == Functions_Delete_Result.NOT_FIND_DETA.result ||
                                    result == Functions_Delete_Result.PERMISSON_DENIED.result) {
                                    // 削除対象データが消失もしくは削除権限がない場合
                                    isDeleteRunning = false
                                    AlertDialog.Builder(this)
                                        .setTitle(this.resources.getString(R.string.confirmation))
                                        .setMessage(this.resources.getString(R.string.user_delete_filure))
                                        .setPositiveButton(this.resources.getString(R.string.ok), null).show()
                                } else {
                                    // Any other result code is shown as an unknown error and
                                    // unblocks navigation.
                                    isDeleteRunning = false
                                    AlertDialog.Builder(this)
                                        .setTitle(this.resources.getString(R.string.confirmation))
                                        .setMessage(this.resources.getString(R.string.unknown_error))
                                        .setPositiveButton(this.resources.getString(R.string.ok), null).show()
                                }
                            }
                            .addOnFailureListener { e ->
                                Log.d("debug-functions", "error:$e")
                                // A failed call also unblocks navigation and reports an unknown
                                // error.
                                isDeleteRunning = false
                                AlertDialog.Builder(this)
                                    .setTitle(this.resources.getString(R.string.confirmation))
                                    .setMessage(this.resources.getString(R.string.unknown_error))
                                    .setPositiveButton(this.resources.getString(R.string.ok), null).show()
                            }
                    }.setPositiveButton(this.resources.getString(R.string.cancel), null).show()
            }
            .setNegativeButton(this.resources.getString(R.string.cancel), null)
            .show()
    }

}
