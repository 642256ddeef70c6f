// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served here): the data of one
// location of the in-process database stand-in at one moment: exists(), child(path), value (Map/List/Long/Double/
// String/Boolean), getValue(Class) onto a class with a no-argument constructor and setters, children (in key order,
// or in the query's order), childrenCount, key, ref.
package com.google.firebase.database

import com.google.firebase.database.core.Path

class DataSnapshot internal constructor(
    private val reference: DatabaseReference,
    private val node: Any?,
    private val order: List<String>?
) {
    val key: String? get() = reference.key

    val ref: DatabaseReference get() = reference

    fun exists(): Boolean = node != null

    /** A plain copy of the data: Map (in child order), List for array-like data, Long, Double, String or Boolean. */
    val value: Any? get() = Values.toPlain(node, order)

    fun <T> getValue(valueType: Class<T>): T? {
        if (order != null && Map::class.java.isAssignableFrom(valueType)) {
            @Suppress("UNCHECKED_CAST")
            return Values.toPlain(node, order) as T?
        }
        return Values.toClass(node, valueType)
    }

    fun child(path: String): DataSnapshot {
        Values.checkPathString(path)
        val p = Path.split(path)
        return DataSnapshot(reference.child(path), RoomRules.nodeAt(node, p), null)
    }

    fun hasChild(path: String): Boolean = child(path).exists()

    fun hasChildren(): Boolean = (node as? Node)?.isNotEmpty() == true

    val childrenCount: Long get() = ((node as? Node)?.size ?: 0).toLong()

    val children: Iterable<DataSnapshot>
        get() {
            val n = node as? Node ?: return emptyList()
            val keys = order ?: n.keys.toList()
            return keys.mapNotNull { k -> n[k]?.let { DataSnapshot(reference.child(k), it, null) } }
        }

    override fun toString(): String = "DataSnapshot { key = $key, value = $value }"
}
