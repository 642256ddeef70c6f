// Part of the Cloud Firestore stand-in (firebase-firestore, not served here): how values are stored. Objects written
// by the app (Kotlin data classes) become maps of their fields; whole numbers are stored as Long, other numbers as
// Double, Dates as Timestamp; FieldValue sentinels are resolved at commit. Also the value order used by queries.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.util.Date

internal object FirestoreValues {

    /** The app's value in stored form; FieldValue sentinels are kept until [resolve]. */
    fun encode(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean, is Timestamp, is DocumentReference, is FieldValue -> value
        is Long, is Int, is Short, is Byte -> value.toLong()
        is Double, is Float -> value.toDouble()
        is Date -> Timestamp(value)
        is Map<*, *> -> {
            val map = LinkedHashMap<String, Any?>()
            for ((k, v) in value) {
                if (k !is String) throw IllegalArgumentException("Map keys must be strings, found $k")
                map[k] = encode(v)
            }
            map
        }
        is Collection<*> -> value.map { encode(it) }
        is Array<*> -> throw IllegalArgumentException("Arrays are not supported, use Lists")
        is Enum<*> -> value.name
        else -> encodeObject(value)
    }

    /** An object (a data class) as the map of its fields, by field name. */
    fun encodeObject(obj: Any): Map<String, Any?> {
        if (obj is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return encode(obj) as Map<String, Any?>
        }
        val map = LinkedHashMap<String, Any?>()
        var type: Class<*>? = obj.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                val mods = field.modifiers
                if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || field.isSynthetic) continue
                if (map.containsKey(field.name)) continue
                field.isAccessible = true
                map[field.name] = encode(field.get(obj))
            }
            type = type.superclass
        }
        return map
    }

    /** Replaces the FieldValue sentinels of stored values by what they stand for at [now]. */
    fun resolve(value: Any?, now: Timestamp): Any? = when (value) {
        is FieldValue -> value.resolve(now)
        is Map<*, *> -> {
            val map = LinkedHashMap<String, Any?>()
            for ((k, v) in value) map[k as String] = resolve(v, now)
            map
        }
        is List<*> -> value.map { resolve(it, now) }
        else -> value
    }

    /** A copy that the caller may change without touching the stored document. */
    fun deepCopy(value: Any?): Any? = when (value) {
        is Map<*, *> -> {
            val map = LinkedHashMap<String, Any?>()
            for ((k, v) in value) map[k as String] = deepCopy(v)
            map
        }
        is List<*> -> ArrayList(value.map { deepCopy(it) })
        else -> value
    }

    /** The value at a dotted field path, and whether it is present at all. */
    fun lookup(fields: Map<String, Any?>, fieldPath: String): Pair<Boolean, Any?> {
        var current: Any? = fields
        for (segment in fieldPath.split('.')) {
            val map = current as? Map<*, *> ?: return Pair(false, null)
            if (!map.containsKey(segment)) return Pair(false, null)
            current = map[segment]
        }
        return Pair(true, current)
    }

    /** Sets the value at a dotted field path in [fields], making the maps on the way. */
    fun put(fields: MutableMap<String, Any?>, fieldPath: String, value: Any?) {
        val segments = fieldPath.split('.')
        var current = fields
        for (segment in segments.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            val next = (current[segment] as? Map<String, Any?>)?.let { LinkedHashMap(it) } ?: LinkedHashMap()
            current[segment] = next
            current = next
        }
        current[segments.last()] = value
    }

    private fun typeRank(value: Any?): Int = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is DocumentReference -> 5
        is List<*> -> 6
        is Map<*, *> -> 7
        else -> 8
    }

    /** Firestore's order of values: by type first (null, booleans, numbers, timestamps, strings...), then value. */
    fun compare(a: Any?, b: Any?): Int {
        val ra = typeRank(a)
        val rb = typeRank(b)
        if (ra != rb) return ra.compareTo(rb)
        return when (a) {
            null -> 0
            is Boolean -> a.compareTo(b as Boolean)
            is Number -> compareNumbers(a, b as Number)
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is DocumentReference -> a.path.compareTo((b as DocumentReference).path)
            is List<*> -> {
                val lb = b as List<*>
                for (i in 0 until minOf(a.size, lb.size)) {
                    val c = compare(a[i], lb[i])
                    if (c != 0) return c
                }
                a.size.compareTo(lb.size)
            }
            else -> 0
        }
    }

    private fun compareNumbers(a: Number, b: Number): Int =
        if (a is Long && b is Long) a.compareTo(b) else a.toDouble().compareTo(b.toDouble())

    fun valuesEqual(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) compareNumbers(a, b) == 0 else a == b
}

/** A task already finished with the block's result, or failed with what it threw. */
internal inline fun <T> firestoreTask(block: () -> T): Task<T> =
    try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

internal inline fun firestoreVoidTask(block: () -> Unit): Task<Void> =
    try {
        block()
        Tasks.forResult<Void>(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }
