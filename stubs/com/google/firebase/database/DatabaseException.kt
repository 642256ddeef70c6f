// Stand-in for com.google.firebase.database.DatabaseException (firebase-database, not served here): thrown for bad
// arguments (paths, keys, values that can't be stored or converted) and given to a Task's failure listeners when
// the in-process database refuses a read or a write.
package com.google.firebase.database

open class DatabaseException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable?) : super(message, cause)
}
