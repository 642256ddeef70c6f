// Stand-in for com.google.firebase.database.ValueEventListener (firebase-database, not served here): called by the
// in-process database stand-in with the data at a location, on the main looper.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
