/*
 * Lets a signed-in user ask to join a cloud group by typing its ID. Tapping the button calls
 * requestGroup, which rejects a tap while a request is still running, an empty ID, and an ID
 * already stored in the local database. Only if checkCloudPaidMember returns true does it show a
 * confirmation dialog. On OK, a Firestore transaction writes a request record under the group and
 * a group record under the user, unless the user's record already exists. On success the group is
 * also saved locally with an empty name.
 */
package selrolio.com.routehistory.cloud

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import selrolio.com.routehistory.Extension.removeSpaceAndNewLine
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupRequestsCollRequestUsersCollRequestUserDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollGroupsCollGroupDocRegister
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.global.Start
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlin.concurrent.thread

class CloudGroupRequest : AppCompatActivity() {

    lateinit var groupIdEdit:EditText
    lateinit var messageText:TextView
    lateinit var database: AppDatabase
    lateinit var requestButton:Button
    /**
     * Set true when the dialog's OK is pressed and reset in both task listeners, so a second
     * request cannot start until Firestore answers.
     */
    var isRequestGroupRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws at startup if getInstance returns null.
        database = AppDatabase.getInstance(applicationContext)!!
        setContentView(R.layout.activity_cloud_group_request)
        messageText = findViewById(R.id.message_text)
        groupIdEdit = findViewById(R.id.group_id_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        requestButton = findViewById(R.id.button_request)
        requestButton.setOnClickListener {
            requestGroup()
        }
    }
    //戻るボタン
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    private fun requestGroup(){
        if(isRequestGroupRunning){
            Toast.makeText(applicationContext,resources.getString(R.string.request_group_running), Toast.LENGTH_LONG).show()
            return
        }
        // Only this check uses the stripped text; every later step uses the text exactly as typed,
        // so " abc" and "abc" are different IDs below.
        if(groupIdEdit.text.toString().removeSpaceAndNewLine().count() <= 0){
            Toast.makeText(applicationContext,resources.getString(R.string.toast_not_input_group_id), Toast.LENGTH_LONG).show()
            return
        }
        var cloudGroup:CloudGroup? = null
        // join blocks the UI thread until the lookup finishes, so cloudGroup is set before it is
        // tested below.
        thread {
            cloudGroup = database.gpsLogDao().getCloudGroup(groupIdEdit.text.toString())
        }.join()

        // A stored row means this ID was already requested and saved on this device, so Firestore
        // is not contacted.
        if(cloudGroup != null){
            Toast.makeText(applicationContext,resources.getString(R.string.already_request_group), Toast.LENGTH_LONG).show()
            return
        }

        // When this returns false, nothing happens and no message is shown.
        if(checkCloudPaidMember()){
            AlertDialog.Builder(this).setTitle(resources.getString(R.string.confirmation))
                .setMessage("${resources.getString(R.string.group_request_confirm)}${groupIdEdit.text}")
                .setPositiveButton(resources.getString(R.string.ok)){
                        dialog, which ->
                    isRequestGroupRunning = true
                    val firestore = Firebase.firestore
                    // Path is group requests / {groupId} / request users / {uid}; the current user
                    // must be signed in or the !! throws.
                    val requestUserDoc =  firestore.collection(FireStoreStructure.cloud_storage_group_requestsColl)
                        .document(groupIdEdit.text.toString())
                        .collection(FireStoreStructure.cloud_storage_group_requestsColl_request_usersColl)
                        .document(Start.auth.currentUser!!.uid)
                    // Path is users / {uid} / groups / {groupId}; the transaction reads this
                    // document to detect a request made before.
                    val usersCollGroupsCollGroupDoc = firestore.collection(FireStoreStructure.usersColl)
                        .document(Start.auth.currentUser!!.uid)
                        .collection(FireStoreStructure.usersColl_groupsColl)
                        .document(groupIdEdit.text.toString())
                    // owner_flag=false marks the group as requested, not owned; the timestamp is
                    // filled in by the server.
                    val register = FireStoreUsersCollGroupsCollGroupDocRegister(
                        owner_flag=false,
                        joining_timestamp=FieldValue.serverTimestamp())
                    // Firestore requires every read in a transaction to come before its writes, so
                    // the get is done first; the lambda's value, "already" or null, becomes the
                    // task's result.
                    val task = firestore.runTransaction { transaction ->
                        val snapshot = transaction.get(usersCollGroupsCollGroupDoc)
                        if (snapshot.exists()) {
                            // すでにリクエストしている場合
                            "already"
                        } else {
                            // Both documents are written in one transaction, so they are saved
                            // together or not at all.
                            transaction.set(requestUserDoc,
                                FireStoreCloudStorageGroupRequestsCollRequestUsersCollRequestUserDoc(
                                uid=Start.auth.currentUser!!.uid,
                                update_timestamp = FieldValue.serverTimestamp()))
                            transaction.set(usersCollGroupsCollGroupDoc,register)
                            null
                        }
                    }
                    task.addOnSuccessListener { result ->
                        if(result == "already"){
                            Toast.makeText(applicationContext,resources.getString(R.string.already_request_group), Toast.LENGTH_LONG).show()
                        }else{
                            // registerDateTime comes from getUnixTime on the device, not the
                            // server timestamp written to Firestore.
                            val group = CloudGroup(
                                groupId = groupIdEdit.text.toString(),
                                groupName = "",
                                registerDateTime = getUnixTime())
                            // The insert runs on a thread that is not joined, and its errors are
                            // only logged, so the success toast shows even if the local save
                            // fails.
                            thread {
                                try {
                                    database.gpsLogDao().insertCloudGroup(group)
                                }catch (e:Exception){
                                    Log.d("debug",e.toString())
                                }
                            }
                            // Clearing the field avoids sending the same ID again by accident.
                            groupIdEdit.setText(null)
                            Toast.makeText(applicationContext,resources.getString(R.string.success_request_group), Toast.LENGTH_LONG).show()
                        }
                        // Reached on both result branches, so the guard is released once the
                        // transaction finishes.
                        isRequestGroupRunning = false
                    }
                        .addOnFailureListener {
                            // Any failure, including one from a transaction read, lands here and
                            // releases the guard so the user can retry.
                            isRequestGroupRunning = false
                            Toast.makeText(applicationContext,resources.getString(R.string.failure_request_group), Toast.LENGTH_LONG).show()
                            Log.d("debug-store","failure:${it}")
                        }
                }
                .setNegativeButton(resources.getString(R.string.cancel),null)
                .show()
        }
    }

}
