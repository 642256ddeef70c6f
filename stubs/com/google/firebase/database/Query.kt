// Stand-in for com.google.firebase.database.Query (firebase-database, not served here): a location of the
// in-process database stand-in with an order (orderByChild/orderByKey/orderByValue) and a limit
// (limitToFirst/limitToLast); read once with get() or watched with value listeners.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.database.core.Path

/**
 * This stub has only ordering and limits; the SDK's startAt, endAt and equalTo range filters are
 * absent.
 */
open class Query internal constructor(
    internal val db: FirebaseDatabase,
    internal val segments: List<String>,
    internal val params: QueryParams
) {
    /** The location, e.g. "/rooms/abc" ("/" for the root). */
    val path: Path get() = Path(segments)

    open val ref: DatabaseReference get() = DatabaseReference(db, segments)

    fun get(): Task<DataSnapshot> = db.store.get(this)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.store.addListener(this, listener, single = false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        db.store.addListener(this, listener, single = true)
    }

    fun removeEventListener(listener: ValueEventListener) {
        db.store.removeListener(this, listener)
    }

    fun orderByChild(path: String): Query {
        Values.checkPathString(path)
        val p = Path.split(path)
        require(p.isNotEmpty()) { "Can't use empty path, use orderByValue() instead!" }
        p.forEach { Values.checkKey(it) }
        return withOrder(QueryParams.OrderBy.Child(p))
    }

    fun orderByKey(): Query = withOrder(QueryParams.OrderBy.Key)

    fun orderByValue(): Query = withOrder(QueryParams.OrderBy.Value)

    fun limitToFirst(limit: Int): Query {
        require(limit > 0) { "Limit must be a positive integer!" }
        require(params.limitFirst == null && params.limitLast == null) { "Can't call limitToFirst on query with previously set limit!" }
        return Query(db, segments, params.copy(limitFirst = limit))
    }

    fun limitToLast(limit: Int): Query {
        require(limit > 0) { "Limit must be a positive integer!" }
        require(params.limitFirst == null && params.limitLast == null) { "Can't call limitToLast on query with previously set limit!" }
        return Query(db, segments, params.copy(limitLast = limit))
    }

    private fun withOrder(order: QueryParams.OrderBy): Query {
        require(params.orderBy == QueryParams.OrderBy.Priority) { "You can't combine multiple orderBy calls!" }
        return Query(db, segments, params.copy(orderBy = order))
    }

    override fun equals(other: Any?): Boolean =
        other is Query && other.javaClass == javaClass && other.db === db && other.segments == segments && other.params == params

    override fun hashCode(): Int = segments.hashCode() * 31 + params.hashCode()

    override fun toString(): String = db.url + path.toString()
}
