/*
 * Robolectric tests of room-based location sharing. Each test signs accounts in, seeds the
 * realtime database with rooms, and opens GPSLoggerActivity's share panel over a started
 * LocationManagerService. It then feeds GPS fixes, advances the main looper's clock, and checks
 * database nodes, map pins, toasts and sent intents. The helpers switch the signed-in user back
 * and forth, so each step must run as the account signed in just before it; paidMember and
 * otherDeviceSends both read the current user. openSharePanel must run before any activity helper,
 * and tearDown wipes the database and the service's static state between tests.
 */
package selrolio.com.routehistory

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.Marker
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ktx.database
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.functions.sha256
import selrolio.com.routehistory.global.AppPreferences
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareLocationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val auth get() = FirebaseAuth.getInstance()
    private val rtdb get() = Firebase.database.reference
    /**
     * Built with the test, so location permissions are granted and the GPS provider is on before
     * any activity opens. lat starts at 35.0 and each fix adds 0.001, giving 35.002 after two
     * fixes.
     */
    private val gps = Gps(context)
    private lateinit var controller: ActivityController<GPSLoggerActivity>

    @After
    fun tearDown() {
        rtdb.removeValue()
        auth.signOut()
        resetAppState()
    }

    /**
     * idle runs only tasks already due. minutes moves the looper clock forward, so delayed posts
     * such as the 5- and 15-minute sends and polls fire without real waiting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun minutes(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n))

    /** Signs in (an account per e-mail) with the display name others see; returns the uid. */
    private fun signIn(email: String, name: String = email): String {
        auth.signInWithEmailLocally(email)
        val uid = auth.currentUser!!.uid
        // set replaces the profile on every sign-in, so the last name given wins: otherDeviceSends
        // signs the owner in as "Alice", which is the pin title checked later.
        Firebase.firestore.collection("users").document(uid).set(mapOf("display_name" to name, "create_timestamp" to Timestamp.now()))
        return uid
    }

    /** The cloud-member state, stored the way registerCloudPaidMember(true) stores it (tests only). */
    private fun paidMember() {
        val now = getUnixTime()
        AppPreferences["ApplicationToken01"] = now
        // Token02 hashes the uid signed in now together with the same now stored in Token01, so
        // this must follow signIn for the account meant to be paid.
        AppPreferences["ApplicationToken02"] = String(sha256((auth.currentUser!!.uid + now).toByteArray(charset("UTF-8"))))
    }

    /** A room as the owner's create writes it, with [count] members. */
    private fun roomOf(owner: String, pass: String, count: Long = 0): String {
        // push only makes a new unique key locally; nothing is written until the updateChildren
        // below.
        val room = rtdb.child("rooms").push()
        // One multi-path update writes the room and the owner's users entry together;
        // path.toString() gives the absolute rooms path that the update map needs as a key.
        rtdb.updateChildren(mapOf(
            room.path.toString() to mapOf("owner" to owner, "room_info_secret" to mapOf("pass" to pass), "room_info" to mapOf("user_count" to count)),
            "/users/$owner" to mapOf("room_id" to room.key, "pass" to pass)))
        return room.key!!
    }

    /**
     * Reads the task's result at once, so the read must already be complete. A missing node gives
     * null, and whole numbers come back as Long, hence the 1L and 0L in the asserts.
     */
    private fun value(path: String): Any? = rtdb.child(path).get().result.value
    private fun count(room: String) = value("rooms/$room/room_info/user_count")

    /** Another member's device sends its position (as that user, then the test's user is signed in again). */
    private fun otherDeviceSends(email: String, room: String, lat: Double, lon: Double, time: Long) {
        val me = auth.currentUser!!.email!!
        val uid = signIn(email, "Alice")
        // setValue replaces the sender's whole locations entry, leaving only lat, lon and time.
        rtdb.child("rooms/$room/locations/$uid").setValue(mapOf("lat" to lat, "lon" to lon, "time" to time))
        auth.signInWithEmailLocally(me)
    }

    /** Starts the service as the activity's start command does, binds it, opens the logger and its share panel. */
    private fun openSharePanel(): GPSLoggerActivity {
        // The service must be started and offered for binding before setup() builds and resumes
        // the activity; idle then runs the binding work posted to the main looper before the menu
        // click.
        startLoggerService(context)
        controller = Robolectric.buildActivity(GPSLoggerActivity::class.java).setup()
        val activity = controller.get()
        idle()
        shadowOf(activity).clickMenuItem(R.id.shareLocationSettings)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.share_location_settings).visibility)
        return activity
    }

    private fun GPSLoggerActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun GPSLoggerActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun GPSLoggerActivity.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun GPSLoggerActivity.sharing() = shareLocationEnabledSwitch.isChecked
    private fun GPSLoggerActivity.enter(room: String, pass: String) {
        type(R.id.room_id_edit, room); type(R.id.passcode_edit, pass)
        // The same click joins when the switch is off and leaves when it is on, as in the first
        // test's last step.
        click(R.id.share_location_enabled_switch)
    }
    /**
     * Identity comparison drops the user's own position marker, leaving only other members' pins.
     */
    private fun GPSLoggerActivity.pins(): List<Marker> = map.markers.filter { it !== userPositionMarker }
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun memberJoinsSharesAtTheIntervalSeesOthersAndLeaves() {
        val owner = signIn("owner@example.com")
        val room = roomOf(owner, "1234")
        val me = signIn("member@example.com", "Bob")
        val activity = openSharePanel()
        // A fix before joining gives a position to send at once, checked by the lat assert below.
        gps.fix()

        activity.enter(room, "1234")
        assertTrue(activity.sharing())
        assertEquals(1L, count(room))
        assertEquals("1234", value("rooms/$room/users/$me/pass"))
        assertEquals(gps.lat, value("rooms/$room/locations/$me/lat"))

        // a member who is no cloud member polls every 15 minutes; the service sends the newest fix as often
        otherDeviceSends("owner@example.com", room, 34.5, 135.5, gps.time + 86400000)
        gps.fix()
        minutes(15)
        assertEquals(gps.lat, value("rooms/$room/locations/$me/lat"))
        val pin = activity.pins().single()
        assertEquals(34.5, pin.position.latitude, 1e-9)
        // The pin kept from before must be the same Marker, updated in place, to carry the name
        // after the next poll.
        minutes(15)
        assertEquals("Alice", pin.title)

        activity.click(R.id.share_location_enabled_switch)
        assertFalse(LocationManagerService.isShareLocation)
        assertEquals(0L, count(room))
        assertNull(value("rooms/$room/users/$me"))
        assertNull(value("rooms/$room/locations/$me"))
        assertTrue(activity.pins().isEmpty())
    }

    @Test
    fun yourRoomIsCreatedReplacedCopiedSharedAndDeleted() {
        val owner = signIn("owner@example.com")
        paidMember()
        val activity = openSharePanel()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.room_select).visibility)
        activity.click(R.id.your_room_text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.your_room_setting).visibility)

        activity.type(R.id.your_passcode_edit, "2468")
        activity.click(R.id.room_create_button); confirm()
        val first = activity.text(R.id.your_room_id_edit)
        assertEquals(owner, value("rooms/$first/owner"))
        assertEquals("2468", value("rooms/$first/room_info_secret/pass"))
        assertEquals(0L, count(first))

        // a new room replaces the old one
        activity.click(R.id.room_create_button); confirm()
        val room = activity.text(R.id.your_room_id_edit)
        assertNotEquals(first, room)
        assertNull(value("rooms/$first/room_info"))
        assertEquals(mapOf("room_id" to room, "pass" to "2468"), value("users/$owner"))

        activity.click(R.id.room_set_button)
        assertEquals(room, activity.text(R.id.room_id_edit))
        assertEquals("2468", activity.text(R.id.passcode_edit))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.share_room_setting).visibility)

        activity.click(R.id.your_room_text)
        activity.click(R.id.room_share_button)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("Room ID:$room\nPasscode:2468", sent.getStringExtra(Intent.EXTRA_TEXT))

        activity.click(R.id.room_delete_button); confirm()
        assertNull(value("rooms/$room/room_info"))
        assertNull(value("users/$owner"))
        assertEquals("", activity.text(R.id.your_room_id_edit))
    }

    @Test
    fun wrongPasscodeOrUnknownRoomIsRefused() {
        val owner = signIn("owner@example.com")
        val room = roomOf(owner, "1234")
        val me = signIn("member@example.com")
        val activity = openSharePanel()
        gps.fix()

        // 9999 against the stored 1234: the switch stays off, a toast is shown, and neither the
        // member entry nor the count changes.
        activity.enter(room, "9999")
        assertFalse(activity.sharing())
        assertEquals(activity.getString(R.string.join_room_failure), ShadowToast.getTextOfLatestToast())
        assertNull(value("rooms/$room/users/$me"))
        assertEquals(0L, count(room))

        activity.enter("no-such-room", "1234")
        assertFalse(activity.sharing())
        assertNull(value("rooms/no-such-room/users/$me"))
        assertFalse(LocationManagerService.isShareLocation)
    }

    @Test
    fun rejoiningMemberIsNotCountedTwiceAndLeavingByBackLowersTheCount() {
        val owner = signIn("owner@example.com")
        // count = 1 and the users entry written next represent the member's earlier session, so
        // joining again must leave the count at 1, not 2.
        val room = roomOf(owner, "1234", count = 1)
        val me = signIn("member@example.com")
        // the entry of an earlier session is still there
        rtdb.child("rooms/$room/users/$me").setValue(mapOf("pass" to "1234"))
        val activity = openSharePanel()
        gps.fix()

        activity.enter(room, "1234")
        assertTrue(activity.sharing())
        assertEquals(1L, count(room))
        assertEquals(gps.lat, value("rooms/$room/locations/$me/lat"))

        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(0L, count(room))
        assertNull(value("rooms/$room/users/$me"))
        assertNull(value("rooms/$room/locations/$me"))
    }

    @Test
    fun ownerStartsAtOnceSeesMembersLiveAndLeavesWithoutChangingTheCount() {
        val owner = signIn("owner@example.com")
        // As a cloud member, the owner's send interval is 5 minutes, against 15 in the first test.
        paidMember()
        val room = roomOf(owner, "1234")
        val activity = openSharePanel()

        // sharing starts before the first fix; the service sends it at the chosen interval (5 minutes)
        activity.enter(room, "1234")
        assertTrue(activity.sharing())
        // The owner gets no users entry. With no fix at join time, nothing is sent until the
        // interval passes.
        assertNull(value("rooms/$room/users/$owner"))
        gps.fix()
        assertNull(value("rooms/$room/locations/$owner"))
        minutes(5)
        assertEquals(gps.lat, value("rooms/$room/locations/$owner/lat"))

        // a member joins on another device: the cloud member's listener shows it at once
        signIn("member@example.com")
        // The member's join: its users entry and an atomic increment of user_count go in one
        // update, taking the count from 0 to 1.
        rtdb.updateChildren(mapOf("/rooms/$room/users/${auth.currentUser!!.uid}" to mapOf("pass" to "1234"),
            "/rooms/$room/room_info/user_count" to ServerValue.increment(1)))
        auth.signInWithEmailLocally("owner@example.com")
        otherDeviceSends("member@example.com", room, 34.5, 135.5, gps.time)
        // Only idle, no minutes: the pin must come from a live listener, not a timed poll.
        idle()
        assertEquals(34.5, activity.pins().single().position.latitude, 1e-9)

        activity.click(R.id.share_location_enabled_switch)
        // The owner was never counted, so leaving keeps the member's 1, and the room still names
        // the owner.
        assertEquals(1L, count(room))
        assertNull(value("rooms/$room/locations/$owner"))
        assertEquals(owner, value("rooms/$room/owner"))
        assertTrue(activity.pins().isEmpty())
    }

    @Test
    fun recreatedLoggerKeepsSharingAndPollsOnlyOnItsOwnScreen() {
        val owner = signIn("owner@example.com")
        val room = roomOf(owner, "1234")
        signIn("member@example.com")
        val old = openSharePanel()
        gps.fix()
        old.enter(room, "1234")

        // recreate destroys this instance and builds a new one; controller.get() then returns the
        // new one, while old still points at the destroyed activity.
        controller.recreate()
        idle()
        val activity = controller.get()
        assertTrue(activity.sharing())
        assertEquals(1L, count(room))
        otherDeviceSends("owner@example.com", room, 34.5, 135.5, gps.time + 86400000)
        minutes(15)
        // After one 15-minute poll, only the new screen has the owner's pin; the destroyed one
        // gets none.
        assertEquals(1, activity.pins().size)
        assertTrue(old.pins().isEmpty())
    }
}
