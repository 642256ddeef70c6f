// Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore, not served here): the documents a
// query of the Firestore stand-in found, in the query's order.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    val query: Query,
    private val snapshots: List<QueryDocumentSnapshot>
) : Iterable<QueryDocumentSnapshot> {

    val documents: List<DocumentSnapshot>
        get() = ArrayList<DocumentSnapshot>(snapshots)

    val isEmpty: Boolean
        get() = snapshots.isEmpty()

    fun size(): Int = snapshots.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = snapshots.iterator()
}
