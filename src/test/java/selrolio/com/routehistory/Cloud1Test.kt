/*
 * Robolectric tests on SDK 35 that drive the cloud screens against FirebaseAuth, Firestore,
 * Storage and Functions. They seed data with the same paths and document shapes the app's upload
 * and group creation use. Every path is keyed by the signed-in user, and uid reads the current
 * user on each use, so the order of signIn calls decides whose documents a step reads or writes;
 * several tests switch accounts midway. The tests block on task results and poll with the local
 * waitUntil, which advances the main looper while background work finishes. tearDown signs out and
 * calls resetAppState.
 */
package selrolio.com.routehistory

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.firebase.ui.auth.StandInSignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import selrolio.com.routehistory.cloud.Cloud
import selrolio.com.routehistory.cloud.CloudLogViewActivity
import selrolio.com.routehistory.data.CloudGroup
import selrolio.com.routehistory.data.FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDocRegister
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getUnixTime
import selrolio.com.routehistory.global.AppPreferences
import selrolio.com.routehistory.walkthrough.CloudWalkthrough
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.time.Duration
import java.util.UUID

/** Cloud part 1: sign-in, the cloud home (folders, paging, leave), viewing, registering and deleting a cloud log. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Cloud1Test {

    private val app get() = RuntimeEnvironment.getApplication()
    private val firestore get() = FirebaseFirestore.getInstance()
    /**
     * Throws through !! when nobody is signed in, so a test signs in before building any path from
     * it.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        resetAppState()
    }

    /**
     * Polls for up to 10 s of wall time; each round runs 50 ms of queued main-looper work and
     * sleeps 10 ms so other threads can finish, and on timeout the message names what was awaited.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * The random default address makes a new account on each call; passing an earlier address
     * again returns to that account.
     */
    private fun signIn(email: String = "u${UUID.randomUUID()}@example.com"): String {
        FirebaseAuth.getInstance().signInWithEmailLocally(email)
        return uid
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun clickItem(position: Int) {
        val listView = dialog().listView
        // Clicks a row of the latest dialog's list, passing the position as the row id as well.
        listView.performItemClick(null, position, position.toLong())
    }

    /** Stores a cloud log as the upload does: the CSV under users/{uid}/private and its Firestore document. */
    private fun storeCloudLog(name: String, title: String, start: Long) {
        // The CSV holds one header, one tag, one waypoint and two track points a minute apart,
        // which the view checks read back as 2 locations, 1 waypoint and the tag walk.
        val csv = File(app.cacheDir, name)
        csv.writeText(
            "RouteHistoryBkup,1\nLogHeader,\"$title\",\"memo\",2\nLogTag,\"walk\"\n" +
                "wp,35.0,139.0,2024-01-01T00:00:30Z,10.0,\"wp1\",\"d\"\n" +
                "tp,35.0,139.0,2024-01-01T00:00:00Z,10.0\ntp,35.001,139.001,2024-01-01T00:01:00Z,11.0\nLogEnd\n"
        )
        // The upload result supplies the size and storage path written into the document.
        val put = FirebaseStorage.getInstance().reference.child("users/$uid/private/$name").putFile(Uri.fromFile(csv)).result
        // The document id is the file name, and the end time and duration are one minute after the
        // start.
        firestore.collection("cloud_storage_private_users").document(uid).collection("log_files").document(name)
            .set(FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDocRegister(title, start, start + 60000, 140f, 60000, put.metadata!!.sizeBytes, put.storage.path, FieldValue.serverTimestamp()))
    }

    /** Makes a group in one transaction, as group creation does (the group must not exist before). */
    private fun makeGroup(gid: String, name: String, owner: String) {
        // Every membership document is keyed by the current uid, not by owner, so the caller must
        // be signed in as the owner.
        val group = firestore.collection("cloud_storage_groups").document(gid)
        firestore.runTransaction { t ->
            t.set(group, mapOf("group_name" to name, "owner" to owner))
            t.set(group.collection("group_users").document(uid), mapOf("role" to "owner"))
            t.set(firestore.collection("users").document(uid).collection("groups").document(gid),
                mapOf("owner_flag" to true, "joining_timestamp" to FieldValue.serverTimestamp()))
        }.result
    }

    @Test
    fun signInFromListCreatesUserThenSyncsGroupsAndOpensCloudHome() {
        val list = Robolectric.buildActivity(GPSLogListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.cloud_button).performClick()
        // The cloud button opens the walkthrough first; its intent is reused for both sign-ins
        // below.
        val walkIntent = shadowOf(list).nextStartedActivity
        assertEquals(CloudWalkthrough::class.java.name, walkIntent.component!!.className)
        val email = "u${UUID.randomUUID()}@example.com"

        // Runs one sign-in through the walkthrough: the sign-in screen's result is fed back to it,
        // after which it finishes and starts the cloud home.
        fun signInThroughWalkthrough(): CloudWalkthrough {
            val walk = Robolectric.buildActivity(CloudWalkthrough::class.java, walkIntent).setup().get()
            walk.findViewById<Button>(R.id.signin_button).performClick()
            val forResult = shadowOf(walk).nextStartedActivityForResult
            val screen = Robolectric.buildActivity(StandInSignInActivity::class.java, forResult.intent).setup().get()
            screen.emailEdit.setText(email)
            screen.signInButton.performClick()
            shadowOf(walk).receiveResult(forResult.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            // Waits for the walkthrough to finish before reading what it started.
            waitUntil("walkthrough to finish") { walk.isFinishing }
            assertEquals(Cloud::class.java.name, shadowOf(walk).nextStartedActivity.component!!.className)
            return walk
        }

        // a new account gets its users/{uid} document
        signInThroughWalkthrough()
        assertTrue(firestore.collection("users").document(uid).get().result.exists())

        // an existing account gets its groups into the local table; one whose group document is gone is left out
        makeGroup("g-$uid", "Hikers", uid)
        makeGroup("a-$uid", "Gone", uid)
        firestore.collection("cloud_storage_groups").document("a-$uid").delete().result
        // Uncaught exceptions from any thread are collected instead of ending the run; the handler
        // is restored in finally, and the collected list must be empty.
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // Signing out and in again with the same address takes the existing-account path.
            FirebaseAuth.getInstance().signOut()
            signInThroughWalkthrough()
            val dao = AppDatabase.getInstance(app)!!.gpsLogDao()
            waitUntil("group sync") { io { dao.getCloudGroupsAll() }.any { it.groupName == "Hikers" } }
            // The extra pause lets any late writes land before the exact list is compared.
            Thread.sleep(200)
            assertEquals(listOf("g-$uid"), io { dao.getCloudGroupsAll() }.map { it.groupId })
            // the cloud home syncs the same way, and opening the gone group's folder falls back to the personal one
            val cloud = Robolectric.buildActivity(Cloud::class.java).setup().get()
            waitUntil("home sync") { !cloud.reloadCloudGroup && io { dao.getCloudGroupsAll() }.isNotEmpty() }
            Thread.sleep(200)
            assertEquals(listOf("g-$uid"), io { dao.getCloudGroupsAll() }.map { it.groupId })
            cloud.changeFolder(CloudGroup("a-$uid", "Gone", 0))
            waitUntil("personal folder") { cloud.toolbarTitle.text.toString() == app.getString(R.string.personal_folder) }
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun signInScreenOpensOnceWhenItsScreenIsRecreated() {
        // The app's own FirebaseAuth activity, named in full to keep it apart from the imported
        // Firebase class.
        val controller = Robolectric.buildActivity(selrolio.com.routehistory.FirebaseAuth::class.java).setup()
        assertEquals(StandInSignInActivity::class.java.name, shadowOf(controller.get()).nextStartedActivityForResult.intent.component!!.className)
        controller.recreate()
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
    }

    @Test
    fun cloudHomeListsOpensRegistersAndDeletesALog() {
        signIn()
        storeCloudLog("log1.csv", "Morning walk", 1_700_000_000_000)
        val cloud = Robolectric.buildActivity(Cloud::class.java).setup().get()
        waitUntil("the log listed") { cloud.cloudLogList.size == 1 }
        assertEquals(app.getString(R.string.personal_folder), cloud.toolbarTitle.text.toString())
        assertEquals("Morning walk", cloud.cloudLogList[0].title)

        // open it
        val list = cloud.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cloud_log_list)
        // Measure and layout make the RecyclerView create its rows, so getChildAt(0) is not null.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        // Item 0 of the row's dialog opens the log view.
        clickItem(0)
        val viewIntent = shadowOf(cloud).nextStartedActivity
        assertEquals(CloudLogViewActivity::class.java.name, viewIntent.component!!.className)
        // log edit (what the premium check guards) waits for the log: pressed before it is read, nothing opens
        val controller = Robolectric.buildActivity(CloudLogViewActivity::class.java, viewIntent).create()
        // Pressed after create but before the log is read; logEditApplicationFlag staying false
        // shows the press had no effect.
        controller.get().startLogEdit()
        val view = controller.start().postCreate(null).resume().visible().get()
        waitUntil("the log read") { view.isLoadLogData }
        assertFalse(view.logEditApplicationFlag)
        view.startLogEdit()
        // With two points, the slider's second thumb sits on index 1, the last point.
        assertEquals(1, view.twoPointLocationSlider.getThumb(1).value)
        view.endLogEdit()
        assertEquals(2, view.gpsLog!!.locations.size)
        assertEquals(1, view.waypoints.size)
        assertEquals("walk", view.tags[0].tagName)

        // register it locally: log, points, waypoints and tags
        view.findViewById<View>(R.id.shareButton).performClick()
        // Share item 3 registers the log in the local database under the view's log id.
        clickItem(3)
        val dao = AppDatabase.getInstance(app)!!.gpsLogDao()
        waitUntil("the local log") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.share_to_local_success) }
        val id = view.gpsLog!!.id
        assertEquals("Morning walk", io { dao.getAllList() }.single { it.id == id }.title)
        assertEquals(listOf("walk"), io { dao.getGPSLogTagsByLogId(id) }.map { it.tagName })

        // delete it: the Storage object, then its document, then the row
        list.getChildAt(0).performClick()
        // Row item 1 deletes after the confirm dialog.
        clickItem(1)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the row removed") { cloud.cloudLogList.isEmpty() }
        // Fetching the object must fail once it is deleted.
        assertFalse(FirebaseStorage.getInstance().reference.child("users/$uid/private/log1.csv").getFile(File(app.cacheDir, "gone.csv")).isSuccessful)
        assertFalse(firestore.collection("cloud_storage_private_users").document(uid).collection("log_files").document("log1.csv").get().result.exists())
    }

    @Test
    fun folderPagesInUploadOrderAndLastGroupReopens() {
        signIn()
        // Seven logs with rising start times, 2 ms apart in real time, so their upload order is
        // distinct.
        for (i in 1..7) {
            storeCloudLog("p$i.csv", "log $i", 1_700_000_000_000 + i)
            Thread.sleep(2)
        }
        val cloud = Robolectric.buildActivity(Cloud::class.java).setup().get()
        // pages of five, each after the last document of the one before: all seven once, newest first
        waitUntil("all pages") { cloud.cloudLogList.size == 7 && !cloud.isLoading }
        // Seven logs in pages of five give a first page of 5 and a second of 2, listed from log 7
        // down to log 1.
        assertEquals((7 downTo 1).map { "log $it" }, cloud.cloudLogList.map { it.title })

        // a group folder: its name comes from the group document, and it reopens next time
        makeGroup("grp-$uid", "Renamed", uid)
        // The local row says Old name while the document says Renamed, and the toolbar shows the
        // document's name.
        val group = CloudGroup("grp-$uid", "Old name", 0)
        io { AppDatabase.getInstance(app)!!.gpsLogDao().insertCloudGroup(group) }
        cloud.changeFolder(group)
        waitUntil("group name") { cloud.toolbarTitle.text.toString() == "Renamed" }
        // Opening a group folder saves its id under LastOpenCloudGroupID.
        assertEquals("grp-$uid", AppPreferences.get("LastOpenCloudGroupID"))
        // A new cloud home opens on the saved group id.
        val again = Robolectric.buildActivity(Cloud::class.java).setup().get()
        assertEquals("grp-$uid", again.currentCloudGroup!!.groupId)
    }

    @Test
    fun uploadFromLogViewStoresCsvAndDocumentAndCloudHomeListsIt() {
        val me = signIn()
        // the cloud-member tokens that checkCloudPaidMember reads, computed here
        AppPreferences.getInstance(app)
        val now = getUnixTime()
        AppPreferences.set("ApplicationToken01", now)
        // Token02 is the SHA-256 of the uid followed by the token01 time, with its bytes turned
        // into a String using the default charset.
        AppPreferences.set("ApplicationToken02", String(MessageDigest.getInstance("SHA-256").digest((me + now).toByteArray(Charsets.UTF_8))))
        val t0 = 1_700_000_000_000L
        storeLog(AppDatabase.getInstance(app)!!, "up-$me", "Ridge walk", t0, listOf(point(35.0, 139.0, t0), point(35.001, 139.001, t0 + 60000)))
        // The log id travels under this extra key.
        val intent = Intent(app, GPSLogViewActivity::class.java).putExtra("selrolio.com.routehistory.id", "up-$me")
        val view = Robolectric.buildActivity(GPSLogViewActivity::class.java, intent).setup().get()
        waitUntil("the log loaded") { view.isGpsLogLoad }

        // share menu → upload to the cloud → the personal folder
        view.findViewById<View>(R.id.shareButton).performClick()
        // Picks the upload row by its label, so a change in the share menu's order does not break
        // the step.
        clickItem((0 until dialog().listView.count).first { dialog().listView.getItemAtPosition(it) == app.getString(R.string.upload_to_cloud) })
        // Waits until the folder dialog replaces the share menu; its first row is the personal
        // folder.
        waitUntil("the folder choice") { dialog().listView.getItemAtPosition(0) == app.getString(R.string.personal_folder) }
        clickItem(0)
        waitUntil("uploaded") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.upload_success) }
        // The document and the Storage object are both named after the log id plus .csv, under the
        // uploader's uid.
        val doc = firestore.collection("cloud_storage_private_users").document(me).collection("log_files").document("up-$me.csv").get().result
        assertEquals("Ridge walk", doc.data?.get("title"))
        val csv = File(app.cacheDir, "got.csv")
        FirebaseStorage.getInstance().reference.child("users/$me/private/up-$me.csv").getFile(csv).result
        assertTrue(csv.readText().startsWith("RouteHistoryBkup"))

        val cloud = Robolectric.buildActivity(Cloud::class.java).setup().get()
        waitUntil("the upload listed") { cloud.cloudLogList.any { it.title == "Ridge walk" } }
    }

    @Test
    fun sharedUrlOpensAnotherAccountsLogThroughDownloadManagerAndADeletedOneFails() {
        val ownerEmail = "o${UUID.randomUUID()}@example.com"
        val viewerEmail = "v${UUID.randomUUID()}@example.com"
        val owner = signIn(ownerEmail)
        // Uploaded as the owner; the viewer, signed in next, reaches it only through its download
        // URL.
        storeCloudLog("shared.csv", "Shared walk", 1_700_000_000_000)
        val ref = FirebaseStorage.getInstance().reference.child("users/$owner/private/shared.csv")
        val url = ref.downloadUrl.result.toString()
        signIn(viewerEmail)

        // the cloud home's URL button, the URL pasted, the cloud log view it starts
        fun openUrl(): CloudLogViewActivity {
            val cloud = Robolectric.buildActivity(Cloud::class.java).setup().get()
            cloud.findViewById<View>(R.id.url_download_button).performClick()
            (dialog().findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText(url)
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return Robolectric.buildActivity(CloudLogViewActivity::class.java, shadowOf(cloud).nextStartedActivity).setup().get()
        }
        val view = openUrl()

        // HEAD 200, then the download is left to the DownloadManager: into Documents under the object's name
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        waitUntil("the download enqueued") { downloads.requestCount == 1 }
        // The HEAD check's 200 shows up in the debug-cloud log.
        assertTrue(ShadowLog.getLogsForTag("debug-cloud").any { it.msg == "responseCode:200" })
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(url, request.uri.toString())
        val destination = File(request.destination.path!!)
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "shared.csv"), destination)

        // the host's part: fetch the URL into the destination (under a new unique name when that file
        // exists, as the DownloadManager does), then tell that the download is complete
        fun download(index: Int) {
            waitUntil("the download enqueued") { downloads.requestCount == index + 1 }
            // On the second run the first copy still exists, so the file is fetched as
            // shared-1.csv.
            val target = if (destination.exists()) File(destination.parentFile, "shared-1.csv") else destination
            URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
            // The completion broadcast carries the request's id so the view can match it.
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(downloads.getRequest(index.toLong())).id))
        }
        download(0)
        waitUntil("the log read") { view.isLoadLogData && view.toolbarTitle.text.toString() == "Shared walk" }
        assertEquals(2, view.gpsLog!!.locations.size)
        assertEquals(1, view.waypoints.size)
        assertEquals("memo", view.findViewById<TextView>(R.id.memo_edit).text.toString())

        // the owner uploads a newer version: the older local copy makes way for it, and the update is read
        signIn(ownerEmail)
        storeCloudLog("shared.csv", "Shared walk, updated", 1_700_000_000_000)
        signIn(viewerEmail)
        // Setting the first copy's modified time to 1000 ms makes it the older file.
        destination.setLastModified(1000)
        val updated = openUrl()
        download(1)
        waitUntil("the update read") { updated.isLoadLogData && updated.toolbarTitle.text.toString() == "Shared walk, updated" }

        // once the object is deleted, its URL answers 404 and the view says it could not load the log
        ref.delete().result
        openUrl()
        waitUntil("the failure dialog") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() ==
                app.getString(R.string.load_cloud_log_file_failure)
        }
    }

    /** The owner makes the group; the member is approved by the owner and lists the group under its own user. */
    private fun groupWithMember(gid: String, ownerEmail: String, memberEmail: String): Pair<String, String> {
        val member = signIn(memberEmail)
        val owner = signIn(ownerEmail)
        makeGroup(gid, "Shared", owner)
        firestore.collection("cloud_storage_groups").document(gid).collection("group_users").document(member).set(mapOf("role" to "general"))
        signIn(memberEmail)
        firestore.collection("users").document(member).collection("groups").document(gid)
            .set(mapOf("owner_flag" to false, "joining_timestamp" to FieldValue.serverTimestamp()))
        return Pair(owner, member)
    }

    /**
     * Waits for the group to be synced into the local table, opens its folder and confirms leave
     * in the dialog.
     */
    private fun leave(gid: String): Cloud {
        val cloud = Robolectric.buildActivity(Cloud::class.java).setup().get()
        val dao = AppDatabase.getInstance(app)!!.gpsLogDao()
        waitUntil("group sync") { !cloud.reloadCloudGroup && io { dao.getCloudGroup(gid) } != null }
        cloud.changeFolder(io { dao.getCloudGroup(gid) })
        shadowOf(cloud).clickMenuItem(R.id.menu_leave_group)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return cloud
    }

    @Test
    fun leavingAGroupDeletesBothMembershipDocumentsButNotForTheOwner() {
        val tag = UUID.randomUUID().toString()
        val gid = "shared-$tag"
        val (owner, member) = groupWithMember(gid, "o$tag@example.com", "m$tag@example.com")

        // The member leaves: its users entry goes, the screen returns to the personal folder, and
        // the local row is removed.
        val cloud = leave(gid)
        waitUntil("left") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.leaving_success_message) }
        assertFalse(firestore.collection("users").document(member).collection("groups").document(gid).get().result.exists())
        assertNull(cloud.currentCloudGroup)
        assertEquals(app.getString(R.string.personal_folder), cloud.toolbarTitle.text.toString())
        waitUntil("local row gone") { io { AppDatabase.getInstance(app)!!.gpsLogDao().getCloudGroup(gid) } == null }

        // The owner's attempt is refused: the owner's membership stays, and the member's is still
        // gone from before.
        signIn("o$tag@example.com")
        leave(gid)
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.not_leaving_onwer) }
        assertTrue(firestore.collection("cloud_storage_groups").document(gid).collection("group_users").document(owner).get().result.exists())
        assertFalse(firestore.collection("cloud_storage_groups").document(gid).collection("group_users").document(member).get().result.exists())
    }

    @Test
    fun deleteGroupCallableAnswersByCodeAndRemovesMemberships() {
        val tag = UUID.randomUUID().toString()
        val gid = "del-$tag"
        val (_, member) = groupWithMember(gid, "o$tag@example.com", "m$tag@example.com")
        // Calls the deleteGroup function in region asia-northeast1 and reads the code it returns.
        val call = { id: String -> FirebaseFunctions.getInstance("asia-northeast1").getHttpsCallable("deleteFunctions-deleteGroup").call(id).result.data }
        // The codes seen here are 3 when the member calls, 2 for an unknown group, and 1 when the
        // owner deletes the group.
        assertEquals(3, call(gid))
        assertEquals(2, call("no-such-group"))
        signIn("o$tag@example.com")
        assertEquals(1, call(gid))
        signIn("m$tag@example.com")
        // After the owner's delete, the member's users entry is gone too.
        assertFalse(firestore.collection("users").document(member).collection("groups").document(gid).get().result.exists())
    }
}
