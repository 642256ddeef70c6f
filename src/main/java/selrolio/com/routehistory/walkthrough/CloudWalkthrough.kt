/*
 * Shows a paged walkthrough for the cloud feature, with dots that follow the selected page, a
 * button that opens an external features page and a button that starts a FirebaseUI sign-in.
 * onCreate sets up the pager, its page listener and the dots. The sign-in button calls
 * createSignInIntent, and the result comes back through signInLauncher to onSignInResult. On
 * success that method reads the user's Firestore document. If the document is missing it is
 * created and the local cloud-group table is cleared; if it exists, a paid-member check runs and
 * the table is rebuilt from the user's groups subcollection. Either way the Cloud screen opens
 * next.
 */
package selrolio.com.routehistory.walkthrough

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import selrolio.com.routehistory.R
import selrolio.com.routehistory.cloud.Cloud
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupDoc
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.data.FireStoreUsersCollUserDocRegister
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.updateCloudPaidMember
import selrolio.com.routehistory.global.Start
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlin.concurrent.thread

class CloudWalkthrough : AppCompatActivity() {
    /**
     * Set in onCreate and used only from worker threads in onSignInResult, to delete and insert
     * cloud-group rows.
     */
    lateinit var database: AppDatabase

    /**
     * Holds one dot per WalkthroughType value, in page order, so index i is the dot for pager
     * position i.
     */
    private var indicatorViewList = arrayListOf<View>()
    lateinit var viewPager : ViewPager
    lateinit var viewPagerAdapter : CustomAdapter

    lateinit var indicatorArea : LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes onCreate throw at once if getInstance returns null, instead of failing
        // later inside a sign-in callback.
        database = AppDatabase.getInstance(applicationContext)!!

        setContentView(R.layout.activity_cloud_walkthrough)

        setSupportActionBar(findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // If a user is already signed in, a tap does nothing and shows nothing.
        findViewById<Button>(R.id.signin_button).setOnClickListener {
            if (Start.auth.currentUser == null) {
                Log.d("debug-auth","createSignInIntent")
                createSignInIntent()
            }
        }

        findViewById<Button>(R.id.about_button).setOnClickListener {
            val address = resources.getString(R.string.about_routehistoryplus_features_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
            // Verify it resolves
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }


        //view pager
        viewPager = findViewById(R.id.viewPager)
        // The number of dots comes from WalkthroughType.values(), not from this adapter. If the
        // adapter has more pages than there are dots, no dot lights for the extra pages.
        viewPagerAdapter = CustomAdapter(supportFragmentManager)
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                // Every dot is repainted on each selection. For example, with three dots and
                // position 2, dots 0 and 1 get the inactive drawable and dot 2 gets the active
                // one.
                for (i in 0 until indicatorViewList.size){
                    if (i == position){
                        indicatorViewList[i].background = resources.getDrawable(R.drawable.indicator_view_active)
                    } else {
                        indicatorViewList[i].background = resources.getDrawable(R.drawable.indicator_view_inactive)
                    }
                }
            }
        })

        //indicator 追加
        indicatorArea = findViewById(R.id.indicator_area)
        val indicatorWidth = resources.getDimension(R.dimen.walk_through_indicator_size).toInt()
        // Width and height read the same dimension, so each dot is square.
        val indicatorHeight = resources.getDimension(R.dimen.walk_through_indicator_size).toInt()
        val indicatorMarginStart = resources.getDimension(R.dimen.walk_through_indicator_margin_start).toInt()

        // Dot 0 starts active to match the pager's first page. Every later dot gets a start
        // margin, so the first dot sits flush against the edge.
        for (i in 0 until WalkthroughType.values().size){
            val view = View(this)
            if (i == 0){
                view.background = getDrawable(R.drawable.indicator_view_active)
                view.layoutParams = LinearLayout.LayoutParams(indicatorWidth, indicatorHeight)
            } else {
                view.background = getDrawable(R.drawable.indicator_view_inactive)
                val lp = LinearLayout.LayoutParams(indicatorWidth, indicatorHeight)
                lp.marginStart = indicatorMarginStart
                view.layoutParams = lp
            }
            indicatorArea.addView(view)
            indicatorViewList.add(view)
        }
        //indicator 追加
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up in the toolbar closes the walkthrough, and the superclass result is still returned.
        finish()
        return super.onSupportNavigateUp()
    }

    //sign in & up
    private fun createSignInIntent() {

        // Offers three providers on the sign-in screen: email, Google and Apple.
        val providers = arrayListOf(
                AuthUI.IdpConfig.EmailBuilder().build(),
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.AppleBuilder().build()
        )

        // The terms-of-service and privacy URLs come from string resources and are passed to the
        // FirebaseUI screen.
        val signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.mipmap.ic_launcher_round)
                .setTheme(R.style.AppTheme_AuthUI)
                .setTosAndPrivacyPolicyUrls(
                        resources.getString(R.string.routehistoryplus_terms_of_service_url),
                        resources.getString(R.string.routehistoryplus_privacy_policy_url)
                )
                .build()

        signInLauncher.launch(signInIntent)
    }

    /**
     * This is registered as a property initializer, so it is in place before the activity starts,
     * as registerForActivityResult requires.
     */
    private val signInLauncher = registerForActivityResult(
            FirebaseAuthUIActivityResultContract()
    ) { result ->
        onSignInResult(result)
    }

    private fun onSignInResult(result: FirebaseAuthUIAuthenticationResult) {
        val response = result.idpResponse
        val resultCode = result.resultCode
        // Any result code other than RESULT_OK, such as the user backing out, only logs and shows
        // the error toast.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("debug-auth","sign result ok")
            // The text "null" is a fallback used only for the log line.
            val uid = Start.auth.currentUser?.uid ?: "null"
            // Successfully signed in
            Log.d("debug-auth",uid)
            if (response != null) {
                // isNewUser is only logged. First-time setup is decided below by whether the
                // Firestore user document exists.
                Log.d("debug-auth",response.isNewUser.toString())//==true →first time setup
            }
            // currentUser is checked again here because the Firestore path below is built from its
            // uid.
            if(Start.auth.currentUser != null) {
                val firestore = Firebase.firestore
                val docRef = firestore
                        .collection(FireStoreStructure.usersColl)
                        .document(Start.auth.currentUser!!.uid)
                docRef
                    .get()
                    .addOnSuccessListener { document ->
                        Log.d("debug-auth","auth success")
                        // A missing user document means first-time setup. The register object
                        // holds an empty string and a server-side timestamp.
                        if (!document.exists()) {
                            //user docに作成
                            val register = FireStoreUsersCollUserDocRegister(
                                "",
                                FieldValue.serverTimestamp()
                            )

                            docRef.set(register)
                                .addOnSuccessListener {
                                    // Clears the local cloud groups on a worker thread and joins
                                    // it, which blocks the main thread until the delete is done,
                                    // so the Cloud screen never opens while old rows are still
                                    // being removed.
                                    thread {
                                        database.gpsLogDao().deleteAllCloudGroups()
                                    }.join()
                                    // finish() does not stop the rest of this callback, so the
                                    // Cloud screen still starts.
                                    finish()
                                    val intent = Intent(applicationContext, Cloud::class.java)
                                    startActivity(intent)
                                }
                                .addOnFailureListener {e ->
                                    Toast.makeText(applicationContext, resources.getString(R.string.signin_error), Toast.LENGTH_SHORT).show()
                                    //logout
                                    Start.auth.signOut()
                                }

                        } else {
                            //check paid member
                            updateCloudPaidMember()

                            //update cloud_group list
                            firestore
                                .collection(FireStoreStructure.usersColl)
                                .document(Start.auth.currentUser!!.uid)
                                .collection(FireStoreStructure.usersColl_groupsColl)
                                .get()
                                .addOnSuccessListener { groupsSnapshot ->
                                    //reset cloud_group table
                                        thread{
                                        // The join makes the delete complete before the loop below
                                        // starts any insert thread, so a new row cannot be wiped
                                        // by this reset.
                                        database.gpsLogDao().deleteAllCloudGroups()

                                    }.join()

                                    // Each group gets its own asynchronous fetch. The loop returns
                                    // at once, so finish() and the Cloud start below run before
                                    // any group row is inserted, and rows arrive afterwards.
                                    for (groupDoc in groupsSnapshot){
                                        //get group_doc
                                        firestore
                                            .collection(FireStoreStructure.cloud_storage_groupsColl)
                                            .document(groupDoc.id)
                                            .get()
                                            .addOnSuccessListener { groupSnapshot ->
                                                thread{
                                                    // A group whose document no longer exists is
                                                    // not listed.
                                                    val doc = FireStoreCloudStorageGroupsCollGroupDoc.from(groupSnapshot.data ?: return@thread)

                                                    // Each row keeps the group document id, the
                                                    // group_name read from that document and the current
                                                    // Unix time.
                                                    database.gpsLogDao().insertCloudGroup(CloudGroup(
                                                        groupSnapshot.id,
                                                        doc.group_name,
                                                        getUnixTime()
                                                    ))

                                            }
                                        }
                                        .addOnFailureListener {ex->
                                                thread {
                                                    //get group_doc failed → insert with nameless
                                                    database.gpsLogDao().insertCloudGroup(
                                                        CloudGroup(
                                                            groupDoc.id,
                                                            null,
                                                            getUnixTime()
                                                        )
                                                    )
                                                }
                                                // When fetching a group document fails, a row is
                                                // still inserted with a null name, so the group
                                                // stays listed. The user is not signed out in this
                                                // case.
                                                Log.d("debug-store","get groupdoc failure:" + ex)
                                        }
                                    }

                                    // If the user has zero groups, the table stays empty and Cloud
                                    // opens anyway.
                                    finish()
                                    val intent = Intent(applicationContext, Cloud::class.java)
                                    startActivity(intent)
                                }
                                .addOnFailureListener {
                                    // If the groups subcollection cannot be read, the local table
                                    // is left untouched, because the delete only runs on success.
                                    // The user sees the toast and is signed out.
                                    Log.d("debug-store","get groupList failure:" + it)
                                    Toast.makeText(applicationContext, resources.getString(R.string.signin_error), Toast.LENGTH_SHORT).show()
                                    //logout
                                    Start.auth.signOut()
                                }
                        }
                    }
                    .addOnFailureListener { exception ->
                        Log.d("debug-auth","auth error " + exception)
                        // Signing out here returns currentUser to null, so the next tap on the
                        // sign-in button starts a fresh sign-in.
                        Toast.makeText(applicationContext, resources.getString(R.string.signin_error), Toast.LENGTH_SHORT).show()
                        //logout
                        Start.auth.signOut()
                    }

            } else {
                // The result was OK but there is no current user: only the toast is shown, and no
                // sign-out happens.
                Toast.makeText(applicationContext, resources.getString(R.string.signin_error), Toast.LENGTH_SHORT).show()
            }

        } else {
            // Logged as a failed result before the same error toast used on the other failure
            // paths.
            Log.d("debug-auth","sign result ng")
            Toast.makeText(applicationContext, resources.getString(R.string.signin_error), Toast.LENGTH_SHORT).show()
        }

    }
}
