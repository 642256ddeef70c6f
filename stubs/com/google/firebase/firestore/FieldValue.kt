// Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore, not served here): a sentinel that the
// Firestore stand-in resolves when the write is committed. serverTimestamp() is stored as a Timestamp of that moment.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

abstract class FieldValue internal constructor() {

    /** The value to store in place of this sentinel when the write is committed at [now]. */
    internal abstract fun resolve(now: Timestamp): Any?

    private object ServerTimestamp : FieldValue() {
        override fun resolve(now: Timestamp): Any? = now
        override fun toString(): String = "FieldValue.serverTimestamp()"
    }

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}
