// Stand-in for com.google.firebase.firestore.Query (firebase-firestore, not served here): a query over one collection
// of the Firestore stand-in: whereEqualTo, whereIn on the document id, orderBy (documents lacking the field are left
// out; ties go by document id in the direction of the last orderBy), startAfter a snapshot, limit.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(String, Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val cursor: DocumentSnapshot? = null,
    private val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun copy(
        filters: List<(String, Map<String, Any?>) -> Boolean> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        cursor: DocumentSnapshot? = this.cursor,
        limit: Long? = this.limit
    ) = Query(firestore, collectionPath, filters, orders, cursor, limit)

    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = FirestoreValues.encode(value)
        return copy(filters = filters + { _: String, fields: Map<String, Any?> ->
            val (present, v) = FirestoreValues.lookup(fields, field)
            present && FirestoreValues.valuesEqual(v, wanted)
        })
    }

    fun whereIn(fieldPath: FieldPath, values: List<Any?>): Query {
        require(values.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'in' filters." }
        require(values.size <= 30) { "Invalid Query. 'in' filters support a maximum of 30 elements in the value array." }
        // Only FieldPath.documentId() is accepted here; the real Query.whereIn also filters on
        // ordinary fields, by String or FieldPath.
        require(fieldPath.isDocumentId) { "Only FieldPath.documentId() is supported here" }
        val ids = values.map {
            when (it) {
                is String -> it
                is DocumentReference -> it.id
                else -> throw IllegalArgumentException("Invalid query. Document ids must be strings, found $it")
            }
        }.toSet()
        return copy(filters = filters + { id: String, _: Map<String, Any?> -> id in ids })
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        copy(orders = orders + Pair(field, direction))

    fun startAfter(snapshot: DocumentSnapshot): Query {
        require(snapshot.exists()) { "Can't use a DocumentSnapshot that doesn't exist for startAfter()." }
        return copy(cursor = snapshot)
    }

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return copy(limit = limit)
    }

    /**
     * The task is already complete when returned, because the query runs before this call returns;
     * the real Query.get() completes asynchronously.
     */
    fun get(): Task<QuerySnapshot> = firestoreTask { firestore.runQuery(this) }

    /** Picks, orders and cuts the documents (id to fields) of the collection as this query says. */
    internal fun apply(documents: List<Pair<String, Map<String, Any?>>>): List<Pair<String, Map<String, Any?>>> {
        var found = documents.filter { (id, fields) -> filters.all { it(id, fields) } }
        found = found.filter { (_, fields) -> orders.all { FirestoreValues.lookup(fields, it.first).first } }
        val comparator = Comparator<Pair<String, Map<String, Any?>>> { a, b -> compareKeys(keyOf(a.first, a.second), keyOf(b.first, b.second)) }
        found = found.sortedWith(comparator)
        cursor?.let { start ->
            val fields = start.fields!!
            for ((field, _) in orders) {
                require(FirestoreValues.lookup(fields, field).first) {
                    "Invalid query. You are trying to start or end a query using a document for which the field '$field' (used as the orderBy) does not exist."
                }
            }
            val startKey = keyOf(start.id, fields)
            found = found.filter { compareKeys(keyOf(it.first, it.second), startKey) > 0 }
        }
        limit?.let { found = found.take(it.toInt()) }
        return found
    }

    private fun keyOf(id: String, fields: Map<String, Any?>): List<Any?> =
        orders.map { FirestoreValues.lookup(fields, it.first).second } + id

    private fun compareKeys(a: List<Any?>, b: List<Any?>): Int {
        for (i in orders.indices) {
            val c = FirestoreValues.compare(a[i], b[i])
            if (c != 0) return if (orders[i].second == Direction.DESCENDING) -c else c
        }
        val c = (a.last() as String).compareTo(b.last() as String)
        return if (orders.lastOrNull()?.second == Direction.DESCENDING) -c else c
    }
}
