// Stand-in for com.google.firebase.firestore.FieldPath (firebase-firestore, not served here): here only the special
// path of a document's id, for queries such as whereIn(FieldPath.documentId(), ids).
package com.google.firebase.firestore

class FieldPath private constructor(internal val isDocumentId: Boolean) {

    override fun toString(): String = if (isDocumentId) "__name__" else "FieldPath"

    companion object {
        private val DOCUMENT_ID = FieldPath(true)

        @JvmStatic
        fun documentId(): FieldPath = DOCUMENT_ID
    }
}
