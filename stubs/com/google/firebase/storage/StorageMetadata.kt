// Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage, not served here): what the Storage
// stand-in knows of an object: bucket, path, name, size in bytes, time of the last write.
package com.google.firebase.storage

class StorageMetadata internal constructor(
    val bucket: String,
    val path: String,
    val name: String,
    val sizeBytes: Long,
    val updatedTimeMillis: Long
)
