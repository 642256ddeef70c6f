/*
 * Drives the cloud group and cloud user screens end to end under Robolectric, then checks the
 * results in Firestore documents, local database rows, toasts, dialogs and started intents.
 * Helpers sign in accounts unique to each test, open activities through ActivityController, press
 * dialog buttons, and poll with waitUntil because many writes finish on other threads. Most tests
 * chain several accounts: an owner creates a group, other accounts send requests, and the owner
 * signs in again to approve. Each signIn empties the local group table, so a helper waits for its
 * own local row before the next signIn runs. tearDown signs out and resets app state after every
 * test.
 */
package selrolio.com.routehistory

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selrolio.com.routehistory.cloud.CloudBillingActivity
import selrolio.com.routehistory.cloud.CloudGroupApproval
import selrolio.com.routehistory.cloud.CloudGroupCreate
import selrolio.com.routehistory.cloud.CloudGroupRequest
import selrolio.com.routehistory.cloud.CloudGroupSettings
import selrolio.com.routehistory.cloud.CloudGroupUserManagement
import selrolio.com.routehistory.cloud.CloudUserSettings
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreUsersCollUserDocRegister
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.checkCloudPaidMember
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.global.AppPreferences
import java.security.MessageDigest
import java.time.Duration
import java.util.UUID

/** Cloud part 2: groups (create, request, settings, approval, members), cloud user settings, subscription. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Cloud2Test {

    /**
     * Set in setUp for every test; the !! fails the test at once if getInstance returns null.
     */
    private lateinit var database: AppDatabase
    private val firestore get() = FirebaseFirestore.getInstance()
    /**
     * Read fresh on each use, so after every signIn it names the account just signed in; it throws
     * when nobody is signed in, for example after the account is deleted.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid

    @Before
    fun setUp() {
        // The instance is taken from the Robolectric application, the same context the activities
        // under test run in.
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())!!
    }

    @After
    fun tearDown() {
        // Signing out comes before resetAppState, so the next test starts with no current user.
        FirebaseAuth.getInstance().signOut()
        resetAppState()
    }

    // ---- helpers ----------------------------------------------------------------------------

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Checks the condition before idling, so a condition that is already true returns at once.
     * Otherwise each round advances the main looper by 50 ms and sleeps 10 ms of real time so
     * worker threads can finish. The 5000 ms limit is wall-clock time, not looper time.
     */
    private fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            idle()
            // The deadline is checked after idling but before the next check, so a condition made
            // true by that last idle still times out once the limit has passed.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Each test's accounts are its own: the stand-ins keep their data for the whole run. */
    private val run = UUID.randomUUID().toString()

    /**
     * Signs in (again) the account [name] through the Auth stand-in; a new account gets its users
     * document as the sign-in screen writes it, and the local group list starts empty as the
     * sign-in screen leaves it before syncing. [paid] writes the cloud-member tokens that
     * checkCloudPaidMember reads, computed here.
     */
    private fun signIn(name: String, paid: Boolean = true): String {
        // Only when signInWithEmailLocally returns true is the users document written, with an
        // empty display name and a server timestamp. JUnit builds a new instance for each test, so
        // run, and with it every address, differs between tests.
        if (FirebaseAuth.getInstance().signInWithEmailLocally("$name-$run@example.com")) {
            firestore.collection("users").document(uid).set(FireStoreUsersCollUserDocRegister("", FieldValue.serverTimestamp()))
        }
        // Every sign-in clears all local group rows, so a test reads local groups again after each
        // switch of account.
        io { database.gpsLogDao().deleteAllCloudGroups() }
        // getInstance is called with the application before the static AppPreferences.set and get
        // calls below.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
        if (paid) {
            val now = getUnixTime()
            // Token 02 is the SHA-256 digest of uid followed by the time in token 01. For example,
            // uid "abc" with now 100 hashes the UTF-8 bytes of "abc100". The raw digest bytes are
            // then turned into a String.
            val hash = MessageDigest.getInstance("SHA-256").digest((uid + now).toByteArray(Charsets.UTF_8))
            AppPreferences.set("ApplicationToken01", now)
            AppPreferences.set("ApplicationToken02", String(hash))
        } else {
            // Only token 02 is emptied and token 01 is left as it was; the unpaid tests then
            // expect checkCloudPaidMember to return false.
            AppPreferences.set("ApplicationToken02", "")
        }
        return uid
    }

    /**
     * setup runs the activity through create, start, resume and becoming visible; the idle after
     * it lets work that onCreate posted to the main looper run before the test reads views.
     */
    private fun <A : AppCompatActivity> open(type: Class<A>, intent: Intent? = null): ActivityController<A> {
        val controller = if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)
        controller.setup()
        idle()
        return controller
    }

    /**
     * Returns null when no dialog has been shown in this test, and throws ClassCastException if
     * the latest dialog is not an AlertDialog.
     */
    private fun latestDialog(): AlertDialog? {
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    /**
     * Reads the standard message view of the latest dialog, which is how the tests tell the steps
     * of a confirmation chain apart.
     */
    private fun dialogMessage(): String? = latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Fails with a NullPointerException when no dialog exists and with an assertion when the
     * latest one has already been dismissed. which is a DialogInterface button constant.
     */
    private fun press(which: Int) {
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        dialog.getButton(which).performClick()
        idle()
    }

    /**
     * Returns the text of the latest toast of the test, so a later check can still see an old
     * toast unless ShadowToast is reset.
     */
    private fun toast(): String? {
        idle()
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The fields of a document as the signed-in user reads them; null when missing or not readable. */
    private fun doc(path: String): Map<String, Any>? {
        val s = path.split('/')
        var ref = firestore.collection(s[0]).document(s[1])
        for (i in 2 until s.size step 2) ref = ref.collection(s[i]).document(s[i + 1])
        val task = ref.get()
        return if (task.isSuccessful) task.result.data else null
    }

    /**
     * If several rows share groupId, the first row the DAO returns wins.
     */
    private fun localGroup(groupId: String): CloudGroup? = io { database.gpsLogDao().getCloudGroupsAll() }.firstOrNull { it.groupId == groupId }

    /** Creates a group through CloudGroupCreate as the signed-in user; returns its id. */
    private fun createGroup(name: String): String {
        val activity = open(CloudGroupCreate::class.java).get()
        activity.groupNameEdit.setText(name)
        activity.createButton.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        var id: String? = null
        waitUntil("local group row") {
            id = io { database.gpsLogDao().getCloudGroupsAll() }.firstOrNull { it.groupName == name }?.groupId
            id != null
        }
        return id!!
    }

    /** Sends a join request through CloudGroupRequest as the signed-in user. */
    private fun requestGroup(groupId: String): CloudGroupRequest {
        // Returns the activity so a caller can keep using the same screen. Unlike createGroup, it
        // does not wait for a toast.
        val activity = open(CloudGroupRequest::class.java).get()
        activity.groupIdEdit.setText(groupId)
        activity.requestButton.performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // the row is stored from a worker thread: the next signIn's delete must come after it
        waitUntil("local row") { localGroup(groupId) != null }
        return activity
    }

    private fun approvalIntent(groupId: String) = Intent(RuntimeEnvironment.getApplication(), CloudGroupApproval::class.java)
        .putExtra(CloudGroupApproval.EXTRA_DATA_GROUPID, groupId)

    /**
     * Passes the whole CloudGroup as the extra; the tests build some of them directly, with a name
     * that need not match Firestore.
     */
    private fun settingsIntent(group: CloudGroup) = Intent(RuntimeEnvironment.getApplication(), CloudGroupSettings::class.java)
        .putExtra(CloudGroupSettings.EXTRA_DATA_GROUPDOCUMENT, group)

    /** Owner [owner] approves every pending request of the group through CloudGroupApproval. */
    private fun approveAll(groupId: String, count: Int): CloudGroupApproval {
        // Waits until exactly count requests are listed, because selecting all too early would
        // approve only part of them. It then selects all, approves, and waits for the success
        // toast.
        val activity = open(CloudGroupApproval::class.java, approvalIntent(groupId)).get()
        waitUntil("$count requests listed") { activity.requestList.size == count }
        activity.findViewById<Button>(R.id.all_select_button).performClick()
        activity.findViewById<Button>(R.id.approval_button).performClick()
        waitUntil("approval") { toast() == str(R.string.approval_success_message) }
        return activity
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    fun createGroup_writesGroupOwnerMembershipAndLocalRow() {
        val owner = signIn("owner")
        val groupId = createGroup("Hikers")

        // The create toast is read after the local row exists, so it is the latest toast.
        assertEquals(str(R.string.success_create_group), toast())
        val group = doc("cloud_storage_groups/$groupId")
        assertEquals("Hikers", group?.get("group_name"))
        assertEquals(owner, group?.get("owner"))
        assertEquals("owner", doc("cloud_storage_groups/$groupId/group_users/$owner")?.get("role"))
        assertEquals(true, doc("users/$owner/groups/$groupId")?.get("owner_flag"))
        // The joining time must be stored as a Firestore Timestamp, not as a number.
        assertTrue(doc("users/$owner/groups/$groupId")?.get("joining_timestamp") is Timestamp)
    }

    @Test
    fun requestGroup_writesRequestAndUserEntry_secondTimeAlreadyRequested() {
        signIn("owner")
        val groupId = createGroup("Cyclists")
        val member = signIn("member")

        // Switching to member cleared the local rows, so the row requestGroup waits for is the
        // member's own.
        requestGroup(groupId)
        waitUntil("success toast") { toast() == str(R.string.success_request_group) }
        val request = doc("cloud_storage_group_requests/$groupId/request_users/$member")
        assertEquals(member, request?.get("uid"))
        assertTrue(request?.get("update_timestamp") is Timestamp)
        assertEquals(false, doc("users/$member/groups/$groupId")?.get("owner_flag"))

        // A second request from the same account is answered by a toast alone, with no
        // confirmation dialog, which is why nothing is pressed here.
        val again = open(CloudGroupRequest::class.java).get()
        again.groupIdEdit.setText(groupId)
        again.requestButton.performClick()
        assertEquals(str(R.string.already_request_group), toast())
    }

    @Test
    fun groupSettings_copyRenameAndDelete() {
        val owner = signIn("owner")
        val groupId = createGroup("Runners")
        // Set so the delete step can show that deleting the open group empties this preference.
        AppPreferences.set("LastOpenCloudGroupID", groupId)
        val settings = open(CloudGroupSettings::class.java, settingsIntent(localGroup(groupId)!!)).get()

        // Tapping the id text copies the group id to the clipboard.
        settings.findViewById<TextView>(R.id.group_id_text).performClick()
        val clipboard = settings.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(groupId, clipboard.primaryClip!!.getItemAt(0).text.toString())

        settings.groupNameEditText.setText("Trail runners")
        settings.findViewById<Button>(R.id.group_name_update_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(str(R.string.update_group_name_success), toast())
        assertEquals("Trail runners", doc("cloud_storage_groups/$groupId")?.get("group_name"))
        waitUntil("local rename") { localGroup(groupId)?.groupName == "Trail runners" }

        settings.findViewById<Button>(R.id.user_approval_button).performClick()
        // nextStartedActivity removes the intent it returns, so each started screen is checked
        // only once.
        val started = shadowOf(settings).nextStartedActivity
        assertEquals(CloudGroupApproval::class.java.name, started.component!!.className)
        assertEquals(groupId, started.getStringExtra(CloudGroupApproval.EXTRA_DATA_GROUPID))

        // Deleting takes three dialogs: a first confirm, a final confirm whose OK is the negative
        // button, and a finished message whose positive button closes the screen.
        settings.findViewById<Button>(R.id.group_delete_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(str(R.string.final_delete_group_confirm), dialogMessage())
        press(DialogInterface.BUTTON_NEGATIVE) // the final OK sits on the negative button
        assertEquals(str(R.string.finish_delete_group_confirm), dialogMessage())
        // The Firestore and local deletions are already visible while the finished dialog is still
        // showing.
        assertNull(doc("cloud_storage_groups/$groupId"))
        assertNull(doc("users/$owner/groups/$groupId"))
        waitUntil("local row gone") { localGroup(groupId) == null }
        assertEquals("", AppPreferences.get("LastOpenCloudGroupID"))
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun approval_listsRequestersWithNames_approveAndReject() {
        signIn("owner")
        val groupId = createGroup("Climbers")
        val first = signIn("first")
        // A display name is set before the request so the approval list can show it with the
        // cloud_user_name prefix.
        val user = open(CloudUserSettings::class.java).get()
        user.displayNameEditText.setText("Aiko")
        user.findViewById<Button>(R.id.display_name_update_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        requestGroup(groupId)
        val second = signIn("second")
        requestGroup(groupId)

        // The owner signs in again, which empties the local group table; the approval screen gets
        // its group only from the intent.
        signIn("owner")
        val approval = open(CloudGroupApproval::class.java, approvalIntent(groupId)).get()
        waitUntil("two requests") { approval.requestList.size == 2 }
        val aiko = approval.requestList.first { it.userId == first }
        assertEquals(str(R.string.cloud_user_name) + "Aiko", aiko.displayName)

        // select the first requester's row only, then approve
        selectRow(approval.findViewById(R.id.request_user_list), approval.requestList.indexOf(aiko))
        approval.findViewById<Button>(R.id.approval_button).performClick()
        waitUntil("approval") { toast() == str(R.string.approval_success_message) }
        assertEquals("general", doc("cloud_storage_groups/$groupId/group_users/$first")?.get("role"))
        assertNull(doc("cloud_storage_group_requests/$groupId/request_users/$first"))
        // After approval the list reloads to hold only the remaining requester.
        waitUntil("list follows") { approval.requestList.map { it.userId } == listOf(second) }

        approval.findViewById<Button>(R.id.all_select_button).performClick()
        approval.findViewById<Button>(R.id.reject_button).performClick()
        waitUntil("reject") { toast() == str(R.string.reject_success_message) }
        assertNull(doc("cloud_storage_group_requests/$groupId/request_users/$second"))
        // A rejected requester gets no membership document.
        assertNull(doc("cloud_storage_groups/$groupId/group_users/$second"))
        waitUntil("list empty") { approval.requestList.isEmpty() }
    }

    @Test
    fun members_listedWithoutSelf_removeSelected() {
        signIn("owner")
        val groupId = createGroup("Skiers")
        val b = signIn("b")
        requestGroup(groupId)
        val c = signIn("c")
        requestGroup(groupId)
        signIn("owner")
        approveAll(groupId, 2)

        // The owner opens the member list, and the owner's own entry is left out, so only the two
        // approved accounts appear.
        val members = open(CloudGroupUserManagement::class.java, membersIntent(groupId)).get()
        waitUntil("two members") { members.userList.size == 2 }
        assertEquals(setOf(b, c), members.userList.map { it.userId }.toSet())
        // Roles are shown with the cloud_user_role prefix; a newly approved member's role is
        // general.
        assertEquals(str(R.string.cloud_user_role) + "general", members.userList[0].role)

        selectRow(members.findViewById(R.id.group_user_list), members.userList.indexOfFirst { it.userId == b })
        members.findViewById<Button>(R.id.delete_button).performClick()
        // Removing a member takes two confirmations before the success toast.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil("removed") { toast() == str(R.string.delete_group_user_success) }
        assertNull(doc("cloud_storage_groups/$groupId/group_users/$b"))
        assertNotNull(doc("cloud_storage_groups/$groupId/group_users/$c"))
        waitUntil("list follows") { members.userList.map { it.userId } == listOf(c) }
    }

    @Test
    fun userSettings_showsUidRenamesAndDeletesAccount() {
        // Unpaid on purpose: the user settings screen still works for an account without the paid
        // tokens.
        val me = signIn("me", paid = false)
        val settings = open(CloudUserSettings::class.java).get()
        assertEquals(me, settings.findViewById<TextView>(R.id.user_id_text).text.toString())

        settings.displayNameEditText.setText("Kenji")
        settings.findViewById<Button>(R.id.display_name_update_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(str(R.string.update_display_name_success), toast())
        assertEquals("Kenji", doc("users/$me")?.get("display_name"))

        settings.findViewById<Button>(R.id.user_delete_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_NEGATIVE) // the final OK sits on the negative button
        assertEquals(str(R.string.user_delete_success), dialogMessage())
        assertNull(doc("users/$me"))
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(FirebaseAuth.getInstance().currentUser)
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(GPSLogListActivity::class.java.name, next.component!!.className)
        // The launch intent must carry both CLEAR_TASK and NEW_TASK, so the list screen starts in
        // a fresh task after sign-out.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun subscription_noPricesHere_subscribeLeavesUserUnpaid() {
        // No product prices reach the billing screen in these tests, so the price text stays empty
        // and the offer price is hidden.
        signIn("me", paid = false)
        val settings = open(CloudUserSettings::class.java).get()
        settings.findViewById<Button>(R.id.subscription_button).performClick()
        assertEquals(CloudBillingActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        val billing = open(CloudBillingActivity::class.java).get()
        assertEquals("", billing.routeHistoryPlusPriceText.text.toString())
        assertEquals(View.GONE, billing.routeHistoryPlusOfferPriceText.visibility)
        billing.findViewById<Button>(R.id.premium_addon_buy).performClick()
        idle()
        // Pressing buy does not make the user paid here; checkCloudPaidMember still reads the
        // unpaid tokens written by signIn.
        assertFalse(checkCloudPaidMember())

        // The manage-subscriptions button opens a VIEW intent to the store page for the cloud
        // subscription of this package.
        billing.findViewById<Button>(R.id.google_play_subscriptions).performClick()
        val link = shadowOf(billing).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://play.google.com/store/account/subscriptions?sku=routehistory.cloud&package=selrolio.com.routehistory", link.dataString)
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    fun cooldowns_displayNameAndGroupNameRefusedWithin60s() {
        signIn("owner")
        val settings = open(CloudUserSettings::class.java).get()
        settings.displayNameEditText.setText("One")
        settings.findViewById<Button>(R.id.display_name_update_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // Records the dialog count so the check below can show that a refused update opens no
        // dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        settings.displayNameEditText.setText("Two")
        settings.findViewById<Button>(R.id.display_name_update_button).performClick()
        assertEquals(str(R.string.can_not_update_short_interval), toast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // Moving the last update 60 seconds into the past lifts the refusal: with now T and
        // lastUpdateTimestamp T-60, the confirm dialog appears, so an interval of exactly 60
        // seconds is enough.
        settings.lastUpdateTimestamp = getUnixTime() - 60
        settings.findViewById<Button>(R.id.display_name_update_button).performClick()
        assertEquals(str(R.string.user_update_confirm), dialogMessage())

        val groupId = createGroup("Walkers")
        // The rename cooldown is kept per screen, so the group settings screen refuses its own
        // second rename within the interval.
        val group = open(CloudGroupSettings::class.java, settingsIntent(localGroup(groupId)!!)).get()
        group.groupNameEditText.setText("Walkers 2")
        group.findViewById<Button>(R.id.group_name_update_button).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        group.groupNameEditText.setText("Walkers 3")
        group.findViewById<Button>(R.id.group_name_update_button).performClick()
        assertEquals(str(R.string.can_not_update_short_interval), toast())
        // Only the first rename reached Firestore; the refused one changed nothing.
        assertEquals("Walkers 2", doc("cloud_storage_groups/$groupId")?.get("group_name"))
    }

    @Test
    fun groupSettings_renameOwnerOnly_notToSameName_generalMembersTurnedAway() {
        signIn("owner")
        val groupId = createGroup("Divers")
        val admin = signIn("admin")
        requestGroup(groupId)
        signIn("general")
        requestGroup(groupId)
        signIn("owner")
        approveAll(groupId, 2)
        // The intent's group name is the same as the text in the field, so pressing update without
        // editing is refused as the same name.
        val owner = open(CloudGroupSettings::class.java, settingsIntent(CloudGroup(groupId, "Divers", 0))).get()
        owner.findViewById<Button>(R.id.group_name_update_button).performClick()
        assertEquals(str(R.string.not_change_group_name), toast())
        // no screen makes an admin: the role is written as the owner
        firestore.collection("cloud_storage_groups").document(groupId).collection("group_users").document(admin).update("role", "admin")

        signIn("admin")
        val byAdmin = open(CloudGroupSettings::class.java, settingsIntent(CloudGroup(groupId, "Divers", 0))).get()
        // An admin may open group settings, unlike a general member.
        assertFalse(byAdmin.isFinishing)
        byAdmin.groupNameEditText.setText("Admins' divers")
        byAdmin.findViewById<Button>(R.id.group_name_update_button).performClick()
        assertEquals(str(R.string.can_edit_group_name_owner_only), toast())
        assertEquals("Divers", doc("cloud_storage_groups/$groupId")?.get("group_name"))
        // Admins can still reach member management even though renaming is for the owner only.
        byAdmin.findViewById<Button>(R.id.user_management_button).performClick()
        assertEquals(CloudGroupUserManagement::class.java.name, shadowOf(byAdmin).nextStartedActivity.component!!.className)

        signIn("general")
        val byGeneral = open(CloudGroupSettings::class.java, settingsIntent(CloudGroup(groupId, "Divers", 0))).get()
        // A general member gets the not_permission toast and the screen finishes at once.
        assertEquals(str(R.string.not_permission), toast())
        assertTrue(byGeneral.isFinishing)

        // one who is no member has no membership document to read
        signIn("outsider")
        // The reset clears the earlier not_permission toast, so this check can only pass on a
        // fresh toast.
        ShadowToast.reset()
        val byOutsider = open(CloudGroupSettings::class.java, settingsIntent(CloudGroup(groupId, "Divers", 0))).get()
        assertEquals(str(R.string.not_permission), toast())
        assertTrue(byOutsider.isFinishing)
    }

    @Test
    fun emptyNameAndIdRefused() {
        signIn("owner")
        val create = open(CloudGroupCreate::class.java).get()
        // A name made only of spaces and line breaks counts as empty.
        create.groupNameEdit.setText(" \n ")
        create.createButton.performClick()
        assertEquals(str(R.string.toast_not_input_group_name), toast())
        val request = open(CloudGroupRequest::class.java).get()
        request.groupIdEdit.setText(" ")
        request.requestButton.performClick()
        assertEquals(str(R.string.toast_not_input_group_id), toast())
        // No dialog was shown anywhere in this test, so latestDialog must be null.
        assertNull(latestDialog())
    }

    @Test
    fun unpaidUsersTurnedAway() {
        signIn("owner")
        val groupId = createGroup("Paid group")
        signIn("requester")
        requestGroup(groupId)
        // The same owner account becomes unpaid while its group still has a pending request.
        signIn("owner", paid = false)

        val create = open(CloudGroupCreate::class.java).get()
        create.groupNameEdit.setText("Free group")
        val request = open(CloudGroupRequest::class.java).get()
        request.groupIdEdit.setText("some-group")
        // Both clicks must leave this count unchanged: an unpaid user gets no confirmation dialog
        // from either screen.
        val shown = ShadowDialog.getShownDialogs().size
        create.createButton.performClick()
        request.requestButton.performClick()
        idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertNull(io { database.gpsLogDao().getCloudGroupsAll() }.firstOrNull { it.groupName == "Free group" })

        // Even though a request is pending, the approval list stays empty for an unpaid owner.
        val approval = open(CloudGroupApproval::class.java, approvalIntent(groupId)).get()
        idle()
        assertTrue(approval.requestList.isEmpty())
        val members = open(CloudGroupUserManagement::class.java, membersIntent(groupId)).get()
        idle()
        assertTrue(members.userList.isEmpty())
        assertTrue(open(CloudGroupSettings::class.java, settingsIntent(CloudGroup(groupId, "Paid group", 0))).get().isFinishing)
    }

    @Test
    fun pagingByFive_approvalAndMembersLoadMoreAtTheBottom() {
        signIn("owner")
        val groupId = createGroup("Big group")
        // Six accounts each send a request, one more than a page of five.
        val requesters = (1..6).map { signIn("user$it").also { requestGroup(groupId) } }
        signIn("owner")

        val approval = open(CloudGroupApproval::class.java, approvalIntent(groupId)).get()
        // After the first page arrives, an extra idle and the exact check show that no second page
        // loads without scrolling.
        waitUntil("first page") { approval.requestList.size == 5 }
        idle()
        assertEquals(5, approval.requestList.size)
        scrollToBottom(approval.findViewById(R.id.request_user_list))
        waitUntil("second page") { approval.requestList.size == 6 }
        // After paging, every requester is listed exactly once.
        assertEquals(requesters.toSet(), approval.requestList.map { it.userId }.toSet())
        approval.findViewById<Button>(R.id.all_select_button).performClick()
        approval.findViewById<Button>(R.id.approval_button).performClick()
        waitUntil("approval") { toast() == str(R.string.approval_success_message) }

        // owner first by role, then five general members: the owner is left out of the first page
        val members = open(CloudGroupUserManagement::class.java, membersIntent(groupId)).get()
        // The owner takes one of the five slots on the first page and is then filtered out,
        // leaving four.
        waitUntil("first page") { members.userList.size == 4 }
        idle()
        assertEquals(4, members.userList.size)
        scrollToBottom(members.findViewById(R.id.group_user_list))
        waitUntil("second page") { members.userList.size == 6 }
        assertEquals(requesters.toSet(), members.userList.map { it.userId }.toSet())
    }

    private fun scrollToBottom(list: androidx.recyclerview.widget.RecyclerView) {
        // A 200-pixel-high layout leaves rows below the visible area, and the large scroll then
        // reaches the bottom and triggers loading of the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 200)
        list.scrollBy(0, 100000)
        idle()
    }

    private fun membersIntent(groupId: String) = Intent(RuntimeEnvironment.getApplication(), CloudGroupUserManagement::class.java)
        .putExtra(CloudGroupUserManagement.EXTRA_DATA_GROUPID, groupId)

    private fun selectRow(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        // A 1920-pixel-high layout binds every row of these short lists;
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, and the
        // !! then fails the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
