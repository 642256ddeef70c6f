// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore, not served here): a collection
// path in the Firestore stand-in; a query over all its documents, and the maker of document references.
package com.google.firebase.firestore

import java.security.SecureRandom

class CollectionReference internal constructor(
    firestore: FirebaseFirestore,
    val path: String
) : Query(firestore, path) {

    val id: String
        get() = path.substringAfterLast('/')

    /** A reference to a new document with a fresh 20-character id. */
    fun document(): DocumentReference {
        val sb = StringBuilder()
        repeat(20) { sb.append(AUTO_ID_CHARS[random.nextInt(AUTO_ID_CHARS.length)]) }
        return document(sb.toString())
    }

    fun document(documentPath: String): DocumentReference {
        val full = FirebaseFirestore.normalizePath("$path/$documentPath")
        val count = full.split('/').size
        require(count % 2 == 0) {
            "Invalid document reference. Document references must have an even number of segments, but $full has $count"
        }
        return DocumentReference(firestore, full)
    }

    override fun toString(): String = "CollectionReference($path)"

    private companion object {
        const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
    }
}
