/*
 * Lets a signed-in user create a cloud group by name. A tap on the create button runs a series of
 * checks: no creation already in progress, a non-blank name and a passing paid-member check. It
 * then asks for confirmation. On OK, one Firestore transaction writes the group document, the
 * creator's owner entry under that group and a registration entry under the user's own groups.
 * Only after the transaction succeeds is the group also saved to the local database. The
 * isCreateGroupRunning flag is set on confirmation and cleared by both result listeners, which
 * blocks a second submission while one is in flight.
 */
package selrolio.com.routehistory.cloud

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import selrolio.com.routehistory.Extension.removeSpaceAndNewLine
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc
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

class CloudGroupCreate : AppCompatActivity() {
    lateinit var createButton: Button
    lateinit var groupNameEdit: EditText
    lateinit var database: AppDatabase
    lateinit var messageText: TextView

    /**
     * Read and written on the main thread: it is set in the dialog callback and reset in the Task
     * listeners, which run on the main thread by default.
     */
    var isCreateGroupRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! turns a null database instance into an immediate crash here rather than a later
        // one in the success listener.
        database = AppDatabase.getInstance(applicationContext)!!
        setContentView(R.layout.activity_cloud_group_add)

        messageText = findViewById(R.id.message_text)
        groupNameEdit = findViewById(R.id.group_name_edit)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        createButton = findViewById(R.id.button_create)

        createButton.setOnClickListener {
            createGroup()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    private fun createGroup() {
        // A second tap while a creation is pending only shows a toast; it does not queue another
        // creation.
        if (isCreateGroupRunning) {
            Toast.makeText(
                applicationContext,
                resources.getString(
                    R.string.create_group_running
                ),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The check uses the text after removeSpaceAndNewLine, while the group document below
        // stores the unmodified text.
        if (groupNameEdit.text.toString().removeSpaceAndNewLine().length <= 0
        ) {
            Toast.makeText(
                applicationContext,
                resources.getString(
                    R.string.toast_not_input_group_name
                ),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // No toast is shown here when the membership check fails; the method just stops.
        if (!checkCloudPaidMember()) {
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.confirmation))
        builder.setMessage(
            resources.getString(R.string.group_create_confirm) + groupNameEdit.text
        )
        builder.setPositiveButton(resources.getString(R.string.ok)) { _: DialogInterface?, _: Int ->
            isCreateGroupRunning = true
            val db = Firebase.firestore

            // document() with no path generates a new id on the client, so the id is known before
            // anything is written. It is reused as the key of the user's registration document and
            // of the local CloudGroup.
            val cloudStorageGroupsCollGroupDocRef =
                db.collection(
                    FireStoreStructure.cloud_storage_groupsColl
                ).document()

            // Start.auth.currentUser!! throws if no user is signed in. The same uid is passed into
            // the group document, names the member document and names the user document.
            val groupDoc =
                FireStoreCloudStorageGroupsCollGroupDoc(
                    groupNameEdit.text.toString(),
                    Start.auth.currentUser!!.uid
                )

            val cloudStorageGroupsCollGroupUsersCollUserDocRef =
                cloudStorageGroupsCollGroupDocRef
                    .collection(
                        FireStoreStructure.cloud_storage_groupsColl_group_usersColl
                    ).document(
                        Start.auth.currentUser!!.uid
                    )

            val groupRegister =
                FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc(
                    FireStoreCloudStorageGroupsCollGroupUsersCollUserDoc.group_user_role_owner
                )

            val usersCollGroupsCollGroupDocRef =
                db.collection(
                    FireStoreStructure.usersColl
                ).document(
                    Start.auth.currentUser!!.uid
                ).collection(
                    FireStoreStructure.usersColl_groupsColl
                ).document(
                    cloudStorageGroupsCollGroupDocRef.id
                )

            // serverTimestamp is filled in by Firestore when the write commits, not taken from the
            // device clock.
            val userRegister =
                FireStoreUsersCollGroupsCollGroupDocRegister(
                    true,
                    FieldValue.serverTimestamp()
                )

            // All three set calls commit together or not at all, so the group never exists without
            // its owner entry and the user's registration. The transaction only writes and reads
            // nothing.
            val createGroupTransaction = db.runTransaction { transaction ->
                transaction.set(
                    cloudStorageGroupsCollGroupDocRef,
                    groupDoc
                )
                transaction.set(
                    cloudStorageGroupsCollGroupUsersCollUserDocRef,
                    groupRegister
                )
                transaction.set(
                    usersCollGroupsCollGroupDocRef,
                    userRegister
                )
            }
            createGroupTransaction.addOnSuccessListener {
                isCreateGroupRunning = false
                // The name is read back from groupDoc below, so clearing the field first does not
                // lose it.
                groupNameEdit.setText(null)

                val cloudGroup = CloudGroup(
                    cloudStorageGroupsCollGroupDocRef.id,
                    groupDoc.group_name,
                    getUnixTime()
                )
                // The local insert runs on a background thread to keep the database write off the
                // main thread. It is not awaited, so the success toast can appear before the row
                // exists.
                thread {
                    database.gpsLogDao().insertCloudGroup(cloudGroup)
                }

                Toast.makeText(
                    applicationContext,
                    resources.getString(
                        R.string.success_create_group
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }.addOnFailureListener { e ->
                isCreateGroupRunning = false
                // The flag was already reset above, so the user can retry right after this failure
                // toast.
                Log.d("debug-store", "transaction failure:$e")
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.failure_create_group),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Cancel just dismisses the dialog; the running flag stays untouched because it is only
        // set in the OK handler.
        builder.setNegativeButton(
            resources.getString(R.string.cancel),
            null
        )
        builder.show()
    }
}
