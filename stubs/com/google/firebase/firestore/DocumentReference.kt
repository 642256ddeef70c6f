// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore, not served here): a document
// path in the Firestore stand-in, with get/set/update/delete working on its in-process data.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    val path: String
) {
    val id: String
        get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference =
        firestore.collection("$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = firestoreTask { firestore.read(this) }

    /** Replaces the whole document by the fields of [data] (a data class or a map). */
    fun set(data: Any): Task<Void> = firestoreVoidTask {
        firestore.commit(listOf(Write.set(this, data)))
    }

    /** Changes the named fields of an existing document; fails with NOT_FOUND when there is none. */
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> = firestoreVoidTask {
        require(moreFieldsAndValues.size % 2 == 0) { "update needs pairs of field and value" }
        val fields = LinkedHashMap<String, Any?>()
        fields[field] = value
        for (i in moreFieldsAndValues.indices step 2) {
            fields[moreFieldsAndValues[i] as String] = moreFieldsAndValues[i + 1]
        }
        firestore.commit(listOf(Write.update(this, fields)))
    }

    fun delete(): Task<Void> = firestoreVoidTask {
        firestore.commit(listOf(Write.delete(this)))
    }

    override fun equals(other: Any?): Boolean =
        other is DocumentReference && other.firestore === firestore && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "DocumentReference($path)"
}
