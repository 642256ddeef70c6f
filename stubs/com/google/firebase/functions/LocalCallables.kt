// Part of the Cloud Functions stand-in (firebase-functions, not served here): the app's four server callables,
// written from what the app sends and how it reads the answers (data/Functions_Delete_Result.kt,
// data/Functions_Receipt_Verification_Result.kt, cloud/CloudGroupSettings.kt, cloud/CloudUserSettings.kt,
// functions/GlobalFunctions.kt, OriginalClass/OriginalBillingManager.kt). They work on the stand-ins' data as the
// server would, without access rules:
// - subscriptions-checkPaidUser: true only for a user whose Play receipt was verified; none can be here → false.
// - subscriptions-verifyAndroid(receipt JSON): 4 without sign-in, 53 when the purchase is not in the purchased state,
//   else 50: there is no Google Play server to check a receipt against, so none verifies.
// - deleteFunctions-deleteGroup(groupId): owner only (3), 2 for no such group, 4 while the same delete runs; 1 after
//   deleting the group document with its members and log files, its join requests, every users/*/groups/{gid}
//   entry and the Storage objects under groups/{gid}.
// - deleteFunctions-deleteUser(): 2 when users/{uid} is missing; 1 after deleting the user's document and groups
//   list, private log documents and Storage objects under users/{uid}, their memberships and requests, the groups
//   they own (as deleteGroup), and the account itself.
package com.google.firebase.functions

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.json.JSONException
import org.json.JSONObject

internal object LocalCallables {

    private const val SUCCESS = 1
    private const val NOT_FIND_DATA = 2
    private const val PERMISSION_DENIED = 3
    private const val ALREADY_IN_PROGRESS = 4

    private const val RECEIPT_NO_AUTH = 4
    private const val RECEIPT_INVALID = 50
    private const val RECEIPT_PAYMENT_STATE_ERROR = 53

    private val running = HashSet<String>()
    private val verifiedSubscribers = HashSet<String>()

    fun call(name: String, data: Any?): Any? = when (name) {
        "subscriptions-checkPaidUser" -> checkPaidUser()
        "subscriptions-verifyAndroid" -> verifyAndroid(data)
        "deleteFunctions-deleteGroup" -> deleteGroup(data)
        "deleteFunctions-deleteUser" -> deleteUser()
        else -> throw IllegalStateException("NOT_FOUND: no callable function named $name")
    }

    private fun caller(): String? = FirebaseAuth.getInstance().currentUser?.uid

    private fun checkPaidUser(): Boolean {
        val uid = caller() ?: throw IllegalStateException("UNAUTHENTICATED: the function must be called while signed in")
        return synchronized(verifiedSubscribers) { uid in verifiedSubscribers }
    }

    private fun verifyAndroid(data: Any?): Int {
        caller() ?: return RECEIPT_NO_AUTH
        val receipt = try {
            JSONObject(data as? String ?: return RECEIPT_INVALID)
        } catch (e: JSONException) {
            return RECEIPT_INVALID
        }
        if (receipt.optString("purchaseToken").isEmpty()) return RECEIPT_INVALID
        if (receipt.has("purchaseState") && receipt.optInt("purchaseState", 0) != 0) return RECEIPT_PAYMENT_STATE_ERROR
        // The token would be checked with the Google Play Developer API; it can't be reached here.
        return RECEIPT_INVALID
    }

    private inline fun once(key: String, block: () -> Int): Int {
        synchronized(running) { if (!running.add(key)) return ALREADY_IN_PROGRESS }
        try {
            return block()
        } finally {
            synchronized(running) { running.remove(key) }
        }
    }

    private fun deleteGroup(data: Any?): Int {
        val uid = caller() ?: return PERMISSION_DENIED
        val groupId = (data as? String)?.takeIf { it.isNotBlank() && !it.contains('/') } ?: return NOT_FIND_DATA
        return once("group/$groupId") {
            val group = FirebaseFirestore.getInstance().serverGet("cloud_storage_groups/$groupId")
            when {
                group == null -> NOT_FIND_DATA
                group["owner"] != uid -> PERMISSION_DENIED
                else -> {
                    removeGroup(groupId)
                    SUCCESS
                }
            }
        }
    }

    private fun removeGroup(groupId: String) {
        val firestore = FirebaseFirestore.getInstance()
        firestore.serverDeleteTree("cloud_storage_groups/$groupId")
        firestore.serverDeleteTree("cloud_storage_group_requests/$groupId")
        for (path in firestore.serverFind { matches(it, "users", null, "groups", groupId) }) {
            firestore.serverDeleteTree(path)
        }
        FirebaseStorage.getInstance().serverDeleteTree("groups/$groupId")
    }

    private fun deleteUser(): Int {
        val uid = caller() ?: return PERMISSION_DENIED
        return once("user/$uid") {
            val firestore = FirebaseFirestore.getInstance()
            if (firestore.serverGet("users/$uid") == null) return@once NOT_FIND_DATA

            for (path in firestore.serverFind { matches(it, "cloud_storage_groups", null, "group_users", uid) }) {
                val groupId = path.split('/')[1]
                val group = firestore.serverGet("cloud_storage_groups/$groupId")
                if (group != null && group["owner"] == uid) removeGroup(groupId) else firestore.serverDeleteTree(path)
            }
            // groups owned without a member document
            for (path in firestore.serverFind { matches(it, "cloud_storage_groups", null) }) {
                if (firestore.serverGet(path)?.get("owner") == uid) removeGroup(path.split('/')[1])
            }
            for (path in firestore.serverFind { matches(it, "cloud_storage_group_requests", null, "request_users", uid) }) {
                firestore.serverDeleteTree(path)
            }
            firestore.serverDeleteTree("users/$uid")
            firestore.serverDeleteTree("cloud_storage_private_users/$uid")
            FirebaseStorage.getInstance().serverDeleteTree("users/$uid")
            synchronized(verifiedSubscribers) { verifiedSubscribers.remove(uid) }
            FirebaseAuth.getInstance().deleteAccount(uid)
            SUCCESS
        }
    }

    /** Whether [path] has exactly these segments; a null segment matches any. */
    private fun matches(path: String, vararg segments: String?): Boolean {
        val parts = path.split('/')
        if (parts.size != segments.size) return false
        return segments.indices.all { segments[it] == null || segments[it] == parts[it] }
    }
}
