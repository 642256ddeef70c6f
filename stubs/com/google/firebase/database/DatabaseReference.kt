// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served here): a location of
// the in-process database stand-in (child, parent, root, push() with new time-ordered keys) and its writes:
// setValue (maps, lists, primitives, objects through their getters; null deletes), removeValue and updateChildren
// with several relative "/a/b" paths at once (null or an empty map deletes), with ServerValue placeholders.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.database.core.Path

class DatabaseReference internal constructor(db: FirebaseDatabase, segments: List<String>) :
    Query(db, segments, QueryParams.DEFAULT) {

    /** The last part of the location, null for the root. */
    val key: String? get() = segments.lastOrNull()

    val parent: DatabaseReference? get() = if (segments.isEmpty()) null else DatabaseReference(db, segments.dropLast(1))

    val root: DatabaseReference get() = DatabaseReference(db, emptyList())

    val database: FirebaseDatabase get() = db

    override val ref: DatabaseReference get() = this

    fun child(pathString: String): DatabaseReference {
        Values.checkPathString(pathString)
        val more = Path.split(pathString)
        more.forEach { Values.checkKey(it) }
        return DatabaseReference(db, segments + more)
    }

    /** A child with a new unique key (nothing is written). */
    fun push(): DatabaseReference = DatabaseReference(db, segments + db.store.newPushKey())

    fun setValue(value: Any?): Task<Void> {
        val node = Values.toTree(value)
        return db.store.write(listOf(segments to node))
    }

    fun removeValue(): Task<Void> = setValue(null)

    /** Writes each entry of [update] (key: a path relative to this location) at once; null deletes. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        val updates = ArrayList<Pair<List<String>, Any?>>()
        for ((k, v) in update) {
            Values.checkPathString(k)
            val rel = Path.split(k)
            rel.forEach { Values.checkKey(it) }
            updates.add((segments + rel) to Values.toTree(v))
        }
        val sorted = updates.map { it.first }.sortedBy { it.size }
        for (i in sorted.indices) for (j in i + 1 until sorted.size) {
            val a = sorted[i]
            val b = sorted[j]
            if (b.size >= a.size && b.subList(0, a.size) == a) {
                throw DatabaseException("Path '${Path(a)}' is an ancestor of '${Path(b)}' in an update.")
            }
        }
        return db.store.write(updates)
    }

    override fun equals(other: Any?): Boolean = other is DatabaseReference && other.db === db && other.segments == segments

    override fun hashCode(): Int = segments.hashCode()
}
