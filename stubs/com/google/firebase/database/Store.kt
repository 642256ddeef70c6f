// Part of the stand-in for the Firebase Realtime Database (firebase-database, not served here): the in-process data
// of one database (a tree of maps), its writes (set, multi-path update, server values), reads, queries and value
// listeners. Listeners are called on the main looper; Tasks come from play-services-tasks.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.core.Path
import java.security.SecureRandom

/** How a query orders and limits the children of its location. */
internal data class QueryParams(
    val orderBy: OrderBy = OrderBy.Priority,
    val limitFirst: Int? = null,
    val limitLast: Int? = null
) {
    sealed class OrderBy {
        object Priority : OrderBy() { override fun toString() = "priority" }
        object Key : OrderBy() { override fun toString() = "key" }
        object Value : OrderBy() { override fun toString() = "value" }
        data class Child(val path: List<String>) : OrderBy()
    }

    val isDefault: Boolean get() = this == DEFAULT

    companion object {
        val DEFAULT = QueryParams()
    }
}

/** What a query sees: the node (only the selected children for a limited query) and the child order. */
internal data class QueryView(val node: Any?, val order: List<String>?)

internal class Store(val url: String) {
    private val lock = Any()
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()

    private class Registration(
        val path: List<String>,
        val params: QueryParams,
        val listener: ValueEventListener,
        val single: Boolean
    ) {
        @Volatile var active = true
        var last: QueryView? = null
    }

    /** A handler of the current main looper (made each time: a test runner may replace the main looper). */
    private fun mainHandler(): Handler = Handler(Looper.getMainLooper())

    private fun uid(): String? = FirebaseAuth.getInstance().currentUser?.uid

    private fun permissionDenied(what: String): DatabaseError = DatabaseError.of(DatabaseError.PERMISSION_DENIED, what)

    // ------------------------------------------------------------------ reads

    fun get(query: Query): Task<DataSnapshot> {
        val tcs = TaskCompletionSource<DataSnapshot>()
        val result: Any = synchronized(lock) {
            if (!RoomRules.canRead(query.segments, root, uid())) permissionDenied("read ${query.path}")
            else view(query.params, RoomRules.nodeAt(root, query.segments))
        }
        when (result) {
            is DatabaseError -> tcs.setException(result.toException())
            is QueryView -> tcs.setResult(DataSnapshot(query.ref, result.node, result.order))
        }
        return tcs.task
    }

    fun view(params: QueryParams, node: Any?): QueryView {
        if (params.isDefault || node !is Node) return QueryView(node, null)
        val cmp: Comparator<String> = when (val o = params.orderBy) {
            QueryParams.OrderBy.Priority, QueryParams.OrderBy.Key -> KeyOrder
            QueryParams.OrderBy.Value -> Comparator { a, b -> compareValues(node[a], node[b]).let { if (it != 0) it else KeyOrder.compare(a, b) } }
            is QueryParams.OrderBy.Child -> Comparator { a, b ->
                compareValues(RoomRules.nodeAt(node[a], o.path), RoomRules.nodeAt(node[b], o.path))
                    .let { if (it != 0) it else KeyOrder.compare(a, b) }
            }
        }
        var keys = node.keys.sortedWith(cmp)
        params.limitFirst?.let { keys = keys.take(it) }
        params.limitLast?.let { keys = keys.takeLast(it) }
        val out = Values.newNode()
        for (k in keys) out[k] = node[k]!!
        return QueryView(if (out.isEmpty()) null else out, keys)
    }

    /** Order of values: missing, false, true, numbers, strings, objects (objects tie and fall back to the key). */
    private fun compareValues(a: Any?, b: Any?): Int {
        fun rank(v: Any?) = when (v) {
            null -> 0
            false -> 1
            true -> 2
            is Number -> 3
            is String -> 4
            else -> 5
        }
        val ra = rank(a)
        val rb = rank(b)
        if (ra != rb) return ra.compareTo(rb)
        return when (a) {
            is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is String -> a.compareTo(b as String)
            else -> 0
        }
    }

    // ------------------------------------------------------------------ writes

    /** Applies the converted values [updates] (location -> node, null deletes) together, or none of them. */
    fun write(updates: List<Pair<List<String>, Any?>>): Task<Void> {
        val tcs = TaskCompletionSource<Void>()
        val error: DatabaseError? = synchronized(lock) {
            val now = System.currentTimeMillis()
            var newRoot = root
            for ((p, v) in updates) {
                val resolved = Values.resolve(v, RoomRules.nodeAt(root, p), now)
                newRoot = setAt(newRoot, p, 0, resolved)
            }
            val paths = updates.map { it.first }
            val denied = RoomRules.checkWrite(paths, root, newRoot, uid())
            if (denied != null) {
                permissionDenied(denied)
            } else {
                root = newRoot
                raiseEvents(paths)
                null
            }
        }
        if (error != null) tcs.setException(error.toException()) else tcs.setResult(null)
        return tcs.task
    }

    private fun setAt(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return value
        if (node !is Node && value == null) return node // nothing to delete below a leaf or nothing
        val map = Values.newNode()
        if (node is Node) map.putAll(node)
        val child = setAt(map[path[i]], path, i + 1, value)
        if (child == null) map.remove(path[i]) else map[path[i]] = child
        return if (map.isEmpty()) null else map
    }

    // ------------------------------------------------------------------ listeners

    fun addListener(query: Query, listener: ValueEventListener, single: Boolean) {
        val reg = Registration(query.segments, query.params, listener, single)
        synchronized(lock) {
            if (!RoomRules.canRead(reg.path, root, uid())) {
                reg.active = false
                val error = permissionDenied("listen ${query.path}")
                mainHandler().post { listener.onCancelled(error) }
                return
            }
            registrations.add(reg)
            val v = view(reg.params, RoomRules.nodeAt(root, reg.path))
            reg.last = v
            post(reg, v)
        }
    }

    fun removeListener(query: Query, listener: ValueEventListener) {
        synchronized(lock) {
            val it = registrations.iterator()
            while (it.hasNext()) {
                val r = it.next()
                // Removing through the plain reference removes the listener's registrations at that location.
                if (r.listener === listener && r.path == query.segments && (query.params.isDefault || r.params == query.params)) {
                    r.active = false
                    it.remove()
                }
            }
        }
    }

    /** Called under the lock after a write at [paths]: tells every listener whose data changed. */
    private fun raiseEvents(paths: List<List<String>>) {
        val uid = uid()
        val iter = registrations.iterator()
        while (iter.hasNext()) {
            val r = iter.next()
            if (r.single || !r.active) continue
            if (paths.none { p -> related(p, r.path) }) continue
            if (!RoomRules.canRead(r.path, root, uid)) {
                // Access was lost: the listener is cancelled and removed.
                r.active = false
                iter.remove()
                val error = permissionDenied("listen ${Path(r.path)}")
                mainHandler().post { r.listener.onCancelled(error) }
                continue
            }
            val v = view(r.params, RoomRules.nodeAt(root, r.path))
            if (v == r.last) continue
            r.last = v
            post(r, v)
        }
    }

    private fun post(r: Registration, v: QueryView) {
        mainHandler().post {
            if (!r.active) return@post
            if (r.single) {
                r.active = false
                synchronized(lock) { registrations.remove(r) }
            }
            r.listener.onDataChange(DataSnapshot(DatabaseReference(database(), r.path), v.node, v.order))
        }
    }

    private fun related(a: List<String>, b: List<String>): Boolean {
        val n = minOf(a.size, b.size)
        return a.subList(0, n) == b.subList(0, n)
    }

    private fun database(): FirebaseDatabase = FirebaseDatabase.getInstance(url)

    // ------------------------------------------------------------------ push ids

    private val random = SecureRandom()
    private var lastPushTime = 0L
    private val lastRandom = IntArray(12)

    /** A new child key: 8 characters of the time, then 12 random ones; later keys sort after earlier ones. */
    fun newPushKey(): String = synchronized(lock) {
        var now = System.currentTimeMillis()
        if (now <= lastPushTime) {
            // Same (or an earlier) millisecond: keep the time and count the random part up by one.
            now = lastPushTime
            var i = 11
            while (i >= 0 && lastRandom[i] == 63) { lastRandom[i] = 0; i-- }
            if (i >= 0) lastRandom[i]++
        } else {
            for (i in 0 until 12) lastRandom[i] = random.nextInt(64)
        }
        lastPushTime = now
        val sb = StringBuilder(20)
        val time = CharArray(8)
        var t = now
        for (i in 7 downTo 0) { time[i] = PUSH_CHARS[(t % 64).toInt()]; t /= 64 }
        sb.append(time)
        for (i in 0 until 12) sb.append(PUSH_CHARS[lastRandom[i]])
        sb.toString()
    }

    companion object {
        // In ASCII order, so that keys compare in time order as plain strings.
        private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    }
}
