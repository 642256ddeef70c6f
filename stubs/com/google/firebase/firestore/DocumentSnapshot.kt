// Stand-in for com.google.firebase.firestore.DocumentSnapshot and QueryDocumentSnapshot (firebase-firestore, not
// served here): a copy of one document's fields as read from the Firestore stand-in (null fields: no such document).
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val fields: Map<String, Any?>?
) {
    val id: String
        get() = reference.id

    /** A fresh copy of the fields each time; null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>?
        get() = fields?.let { FirestoreValues.deepCopy(it) as Map<String, Any> }

    fun exists(): Boolean = fields != null

    override fun toString(): String = "DocumentSnapshot(${reference.path}, $fields)"
}

/** A document of a query result: it always exists. */
class QueryDocumentSnapshot internal constructor(
    reference: DocumentReference,
    fields: Map<String, Any?>
) : DocumentSnapshot(reference, fields) {

    override val data: Map<String, Any>
        get() = super.data!!
}
