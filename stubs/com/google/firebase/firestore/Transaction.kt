// Stand-in for com.google.firebase.firestore.Transaction (firebase-firestore, not served here): reads come first,
// writes are kept and committed together when the function returns; the Firestore stand-in holds its lock for the
// whole run, so nothing else changes the data in between.
package com.google.firebase.firestore

class Transaction internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = ArrayList<Write>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot {
        if (writes.isNotEmpty()) {
            throw FirebaseFirestoreException(
                "Firestore transactions require all reads to be executed before all writes.",
                FirebaseFirestoreException.Code.INVALID_ARGUMENT
            )
        }
        return firestore.read(documentRef)
    }

    fun set(documentRef: DocumentReference, data: Any): Transaction {
        writes.add(Write.set(documentRef, data))
        return this
    }

    fun delete(documentRef: DocumentReference): Transaction {
        writes.add(Write.delete(documentRef))
        return this
    }

    internal fun commit() {
        firestore.commit(writes)
    }
}
