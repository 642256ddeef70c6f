// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore, firebase-firestore, not served here):
// a small working database in this process. Documents are kept in one map by their path ("users/{uid}/groups/{gid}");
// collections are the documents under a path. Reads give copies, writes commit under one lock, server timestamps
// are the commit time. Access rules (inferred from the app's callers; the real ones live on the server):
// nothing without a signed-in user; users/{uid} is readable by everyone signed in, users/{uid}/** and
// cloud_storage_private_users/{uid}/** by that user only; a group (cloud_storage_groups/{gid}/**) is readable by its
// members (group_users/{uid} exists), one's own group_users document by oneself; its requests
// (cloud_storage_group_requests/{gid}/**) by the group's owner/admin and each requester for their own document.
// Group documents are written by members (or anyone while the group does not exist yet, to create it).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth

class FirebaseFirestore private constructor() {

    private val lock = Any()
    private val documents = HashMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String): CollectionReference {
        val path = normalizePath(collectionPath)
        val count = path.split('/').size
        require(path.isNotEmpty() && count % 2 == 1) {
            "Invalid collection reference. Collection references must have an odd number of segments, but $path has $count"
        }
        return CollectionReference(this, path)
    }

    /** Runs [updateFunction] once with the data locked; its writes commit when it returns, none when it throws. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> =
        synchronized(lock) {
            firestoreTask {
                val transaction = Transaction(this)
                val result = updateFunction.apply(transaction)
                transaction.commit()
                result
            }
        }

    // ---- the app's (client) side: access rules apply -------------------------------------------

    internal fun read(ref: DocumentReference): DocumentSnapshot = synchronized(lock) {
        checkRead(ref.path)
        DocumentSnapshot(ref, documents[ref.path])
    }

    internal fun runQuery(query: Query): QuerySnapshot = synchronized(lock) {
        checkRead(query.collectionPath)
        val prefix = query.collectionPath + "/"
        val inCollection = documents.entries
            .filter { it.key.startsWith(prefix) && it.key.indexOf('/', prefix.length) < 0 }
            .map { Pair(it.key.substring(prefix.length), it.value) }
        val found = query.apply(inCollection).map { (id, fields) ->
            QueryDocumentSnapshot(DocumentReference(this, prefix + id), fields)
        }
        QuerySnapshot(query, found)
    }

    /** Checks every write against the data as it is, then applies them all with one commit time. */
    internal fun commit(writes: List<Write>) = synchronized(lock) {
        for (write in writes) checkWrite(write.path)
        val now = Timestamp.now()
        val pending = HashMap<String, Map<String, Any?>?>()
        for (write in writes) {
            val before = if (pending.containsKey(write.path)) pending[write.path] else documents[write.path]
            pending[write.path] = write.applyTo(before, now)
        }
        for ((path, fields) in pending) {
            if (fields == null) documents.remove(path) else documents[path] = fields
        }
    }

    private fun uid(): String = FirebaseAuth.getInstance().currentUser?.uid
        ?: throw denied("no signed-in user", FirebaseFirestoreException.Code.UNAUTHENTICATED)

    private fun denied(path: String, code: FirebaseFirestoreException.Code = FirebaseFirestoreException.Code.PERMISSION_DENIED) =
        FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions ($path).", code)

    private fun role(groupId: String, uid: String): String? {
        val member = documents["cloud_storage_groups/$groupId/group_users/$uid"] ?: return null
        return member["role"] as? String ?: ""
    }

    private fun checkRead(path: String) {
        val me = uid()
        val s = path.split('/')
        val allowed = when (s[0]) {
            "users" -> s.size <= 2 || s[1] == me
            "cloud_storage_private_users" -> s.size >= 2 && s[1] == me
            "cloud_storage_groups" -> s.size == 1 ||
                (s.size == 4 && s[2] == "group_users" && s[3] == me) ||
                role(s[1], me) != null
            "cloud_storage_group_requests" -> s.size == 1 ||
                (s.size == 4 && s[3] == me) ||
                role(s[1], me) in listOf("owner", "admin")
            else -> true
        }
        if (!allowed) throw denied(path)
    }

    private fun checkWrite(path: String) {
        val me = uid()
        val s = path.split('/')
        val allowed = when (s[0]) {
            "users", "cloud_storage_private_users" -> s[1] == me
            "cloud_storage_groups" -> !documents.containsKey("cloud_storage_groups/${s[1]}") || role(s[1], me) != null
            "cloud_storage_group_requests" -> (s.size == 4 && s[3] == me) || role(s[1], me) in listOf("owner", "admin")
            else -> true
        }
        if (!allowed) throw denied(path)
    }

    // ---- the server's side (the Functions stand-in): no access rules ---------------------------

    internal fun serverGet(path: String): Map<String, Any?>? = synchronized(lock) { documents[path] }

    /** Paths of all stored documents that [predicate] picks. */
    internal fun serverFind(predicate: (String) -> Boolean): List<String> = synchronized(lock) {
        documents.keys.filter(predicate)
    }

    /** Deletes the document at [path] and every document under it. */
    internal fun serverDeleteTree(path: String) = synchronized(lock) {
        documents.keys.removeAll { it == path || it.startsWith("$path/") }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        internal fun normalizePath(path: String): String =
            path.split('/').filter { it.isNotEmpty() }.joinToString("/")
    }
}

/** One write of a commit: a set, an update (fields by dotted path) or a delete. */
internal class Write private constructor(
    val path: String,
    private val kind: Int,
    private val fields: Map<String, Any?>?
) {
    fun applyTo(before: Map<String, Any?>?, now: Timestamp): Map<String, Any?>? = when (kind) {
        SET -> {
            @Suppress("UNCHECKED_CAST")
            FirestoreValues.resolve(fields, now) as Map<String, Any?>
        }
        UPDATE -> {
            if (before == null) {
                throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)
            }
            @Suppress("UNCHECKED_CAST")
            val after = FirestoreValues.deepCopy(before) as MutableMap<String, Any?>
            for ((field, value) in fields!!) FirestoreValues.put(after, field, FirestoreValues.resolve(value, now))
            after
        }
        else -> null
    }

    companion object {
        private const val SET = 0
        private const val UPDATE = 1
        private const val DELETE = 2

        fun set(ref: DocumentReference, data: Any) = Write(ref.path, SET, FirestoreValues.encodeObject(data))

        fun update(ref: DocumentReference, fields: Map<String, Any?>) =
            Write(ref.path, UPDATE, fields.mapValues { FirestoreValues.encode(it.value) })

        fun delete(ref: DocumentReference) = Write(ref.path, DELETE, null)
    }
}
