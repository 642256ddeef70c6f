// Stand-in for com.google.firebase.database.core.Path (firebase-database, not served here): the location of a
// reference in the in-process database stand-in. toString() gives "/a/b" ("/" for the root), the form that
// updateChildren takes as a key.
package com.google.firebase.database.core

class Path internal constructor(internal val segments: List<String>) : Iterable<String> {

    constructor(path: String) : this(split(path))

    val isEmpty: Boolean get() = segments.isEmpty()

    fun size(): Int = segments.size

    fun getFront(): String? = segments.firstOrNull()

    fun getBack(): String? = segments.lastOrNull()

    fun getParent(): Path? = if (segments.isEmpty()) null else Path(segments.dropLast(1))

    fun child(path: Path): Path = Path(segments + path.segments)

    fun child(key: String): Path = Path(segments + split(key))

    fun contains(other: Path): Boolean =
        other.segments.size >= segments.size && other.segments.subList(0, segments.size) == segments

    override fun iterator(): Iterator<String> = segments.iterator()

    override fun equals(other: Any?): Boolean = other is Path && other.segments == segments

    override fun hashCode(): Int = segments.hashCode()

    override fun toString(): String = if (segments.isEmpty()) "/" else segments.joinToString("/", prefix = "/")

    companion object {
        internal fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}
