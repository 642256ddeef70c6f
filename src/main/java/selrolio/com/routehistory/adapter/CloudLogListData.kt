/*
 * Holds one cloud log row: the Firestore document snapshot it came from, plus text fields ready
 * for display.
 */
package selrolio.com.routehistory.adapter

import com.google.firebase.firestore.DocumentSnapshot

data class CloudLogListData(
        var documentSnapshot: DocumentSnapshot,
        var title: String,
        var startDate: String,
        var endDate: String,
        var distance: String,
        var time: String,
        var fileSize: String
)
