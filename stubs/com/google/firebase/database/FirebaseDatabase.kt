// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served here): one in-process
// database (a tree of maps kept in memory for the life of the process) per URL; getInstance() is the default one.
// The room rules the app relies on are enforced (see RoomRules.kt).
package com.google.firebase.database

import com.google.firebase.database.core.Path

class FirebaseDatabase private constructor(internal val url: String) {
    internal val store = Store(url)

    /** The root of the database. */
    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference {
        Values.checkPathString(path)
        val p = Path.split(path)
        p.forEach { Values.checkKey(it) }
        return DatabaseReference(this, p)
    }

    fun getReferenceFromUrl(url: String): DatabaseReference {
        if (!url.startsWith(this.url)) throw DatabaseException("Invalid URL ($url) passed to getReference(). URL was expected to match configured Database URL: ${this.url}")
        return getReference(url.substring(this.url.length).substringBefore('?'))
    }

    override fun toString(): String = "FirebaseDatabase($url)"

    companion object {
        /** The URL of the default database of this stand-in (only used to tell databases apart and in toString). */
        private const val DEFAULT_URL = "https://routehistory-local.firebaseio.local"

        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = getInstance(DEFAULT_URL)

        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase {
            val key = url.trimEnd('/')
            synchronized(instances) {
                return instances.getOrPut(key) { FirebaseDatabase(key) }
            }
        }

        @JvmStatic
        fun getSdkVersion(): String = "stand-in"
    }
}
