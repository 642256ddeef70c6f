// Stand-in for com.google.firebase.storage.StorageException (firebase-storage, not served here): the failure a
// Storage stand-in task ends with.
package com.google.firebase.storage

class StorageException internal constructor(message: String, val errorCode: Int) : Exception(message) {

    companion object {
        const val ERROR_UNKNOWN = -13000
        const val ERROR_OBJECT_NOT_FOUND = -13010
        const val ERROR_NOT_AUTHENTICATED = -13020
    }
}
