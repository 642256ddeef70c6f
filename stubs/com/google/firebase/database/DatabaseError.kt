// Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served here): the error a
// ValueEventListener's onCancelled gets from the in-process database stand-in (here: a read the rules refuse).
package com.google.firebase.database

class DatabaseError private constructor(
    val code: Int,
    val message: String,
    val details: String
) {
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")

    override fun toString(): String = "DatabaseError: $message"

    companion object {
        const val DATA_STALE = -1
        const val OPERATION_FAILED = -2
        const val PERMISSION_DENIED = -3
        const val DISCONNECTED = -4
        const val EXPIRED_TOKEN = -6
        const val INVALID_TOKEN = -7
        const val MAX_RETRIES = -8
        const val OVERRIDDEN_BY_SET = -9
        const val UNAVAILABLE = -10
        const val USER_CODE_EXCEPTION = -11
        const val NETWORK_ERROR = -24
        const val WRITE_CANCELED = -25
        const val UNKNOWN_ERROR = -999

        private val messages = mapOf(
            DATA_STALE to "The transaction needs to be run again with current data",
            OPERATION_FAILED to "The server indicated that this operation failed",
            PERMISSION_DENIED to "Permission denied",
            DISCONNECTED to "The operation had to be aborted due to a network disconnect",
            EXPIRED_TOKEN to "The supplied auth token has expired",
            INVALID_TOKEN to "The supplied auth token was invalid",
            MAX_RETRIES to "The transaction had too many retries",
            OVERRIDDEN_BY_SET to "The transaction was overridden by a subsequent set",
            UNAVAILABLE to "The service is unavailable",
            USER_CODE_EXCEPTION to "User code called from the Firebase Database runloop threw an exception",
            NETWORK_ERROR to "The operation could not be performed due to a network error",
            WRITE_CANCELED to "The write was canceled by the user",
            UNKNOWN_ERROR to "An unknown error occurred"
        )

        @JvmStatic
        fun fromCode(code: Int): DatabaseError {
            val message = messages[code] ?: throw IllegalArgumentException("Invalid Firebase Database error code: $code")
            return DatabaseError(code, message, "")
        }

        @JvmStatic
        fun fromException(e: Throwable): DatabaseError {
            val reason = "Exception: ${e.message ?: e.javaClass.name}"
            return DatabaseError(USER_CODE_EXCEPTION, reason, e.stackTraceToString())
        }

        /**
         * Stub-only helper with no public counterpart. Unlike fromCode, an unknown code gets the
         * generic unknown-error message rather than an exception. The details carry the caller's
         * text, such as the refused read, listen or write that Store's permissionDenied passes in.
         */
        internal fun of(code: Int, details: String): DatabaseError =
            DatabaseError(code, messages[code] ?: "An unknown error occurred", details)
    }
}
