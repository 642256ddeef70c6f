// Stand-in for com.google.firebase.database.ServerValue (firebase-database, not served here): placeholders that the
// in-process database stand-in resolves when it applies a write (TIMESTAMP -> the current time in ms, increment(n)
// -> the number stored there plus n, or n when none is stored).
package com.google.firebase.database

class ServerValue private constructor() {
    companion object {
        internal const val SV = ".sv"
        internal const val TIMESTAMP_NAME = "timestamp"
        internal const val INCREMENT_NAME = "increment"

        @JvmField
        val TIMESTAMP: Map<String, String> = java.util.Collections.singletonMap(SV, TIMESTAMP_NAME)

        @JvmStatic
        fun increment(delta: Long): Any = java.util.Collections.singletonMap(SV, java.util.Collections.singletonMap(INCREMENT_NAME, delta))

        @JvmStatic
        fun increment(delta: Double): Any = java.util.Collections.singletonMap(SV, java.util.Collections.singletonMap(INCREMENT_NAME, delta))
    }
}
