/*
 * Writes the activity's current GPS log to a CSV file in app-private storage, uploads it to
 * Firebase Storage, and on success records the upload in a Firestore document. A non-null userId
 * selects the per-user storage path and document; otherwise groupId selects the group ones. The
 * CSV is fully written and closed first. A content URI is then made for the upload. The Firestore
 * write is chained inside the upload's success listener, so it runs only after the file is stored.
 */
package selrolio.com.routehistory

import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import selrolio.com.routehistory.OriginalClass.BkupValue
import selrolio.com.routehistory.OriginalClass.BkupValueType
import selrolio.com.routehistory.OriginalClass.CSVBackup
import selrolio.com.routehistory.data.FireBaseStoragePathGenerator
import selrolio.com.routehistory.data.FireStoreCloudStorageGroupsCollGroupLogFilesCollGroupLogFileDocRegister
import selrolio.com.routehistory.data.FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDocRegister
import selrolio.com.routehistory.data.FireStoreStructure
import selrolio.com.routehistory.functions.getDateTime
import selrolio.com.routehistory.global.CloudBackUpVer1
import selrolio.com.routehistory.global.Constants
import selrolio.com.routehistory.global.Start
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import java.io.File
import java.io.OutputStreamWriter
import java.util.TimeZone

/**
 * Usable as a plain function value because it implements () -> Unit. activity.gpsLog must be
 * non-null, and groupId must be non-null when userId is null, or the !! calls throw.
 */
class CreateCloudUploadFileAction(private val userId: String?, private val activity: GPSLogViewActivity, private val groupId: String?):() -> Unit {
    override fun invoke() {

        // One name serves as local file name, storage object name and Firestore document id.
        // Example: log id 42 gives "42.csv" for a user, or "g7-42.csv" when groupId is "g7".
        val cloudFileName = if (userId != null) {
            "${activity.gpsLog!!.id}.csv"
        } else {
            "${groupId!!}-${activity.gpsLog!!.id}.csv"
        }
        // One list is reused for every row, so it must be emptied before a new row or earlier
        // values would be written again.
        val bkupValues = arrayListOf<BkupValue>()
        val file = File(activity.applicationContext.filesDir, cloudFileName)
        // use closes the writer, flushing every row to disk, before the upload below reads the
        // file.
        OutputStreamWriter(file.outputStream(), Charsets.UTF_8).use { osw ->
            val csvBackup = CSVBackup(osw)
            bkupValues.add(BkupValue(BkupValueType.other, Constants.cloudBackupCodeName))
            bkupValues.add(BkupValue(BkupValueType.other, CloudBackUpVer1.cloudBackUpVer))
            csvBackup.insertRow(bkupValues)
            bkupValues.clear()

            // Header row; a null title or memo is written as an empty string.
            bkupValues.add(BkupValue(BkupValueType.other, CloudBackUpVer1.cloudBackupLogHeader))
            bkupValues.add(BkupValue(BkupValueType.text, activity.gpsLog!!.title ?: ""))
            bkupValues.add(BkupValue(BkupValueType.text, activity.gpsLog!!.memo ?: ""))
            bkupValues.add(BkupValue(BkupValueType.other, activity.gpsLog!!.groupID.toString()))
            csvBackup.insertRow(bkupValues)
            bkupValues.clear()

            // All tag names share one row after the tag marker; with no tags the row holds only
            // the marker.
            bkupValues.add(BkupValue(BkupValueType.other, CloudBackUpVer1.cloudBackupLogTag))
            activity.tags.forEach { tag ->
                bkupValues.add(BkupValue(BkupValueType.text, tag.tagName))
            }
            csvBackup.insertRow(bkupValues)

            // The list still holds the tag row here, so each waypoint clears it first. Each row
            // holds marker, latitude, longitude, UTC time, altitude, name and description.
            activity.waypoints.forEach { waypoint ->
                bkupValues.clear()
                bkupValues.add(BkupValue(BkupValueType.other, CloudBackUpVer1.cloudBackupWaypoint))
                bkupValues.add(BkupValue(BkupValueType.other, waypoint.waypoint.location.latitude.toString()))
                bkupValues.add(BkupValue(BkupValueType.other, waypoint.waypoint.location.longitude.toString()))
                // Time is formatted in UTC with a literal Z suffix, the same format the track
                // point rows use.
                bkupValues.add(BkupValue(BkupValueType.other, getDateTime(waypoint.waypoint.location.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC"))))
                bkupValues.add(BkupValue(BkupValueType.other, waypoint.waypoint.location.altitude.toString()))
                bkupValues.add(BkupValue(BkupValueType.text, waypoint.waypoint.name ?: ""))
                bkupValues.add(BkupValue(BkupValueType.text, waypoint.waypoint.description ?: ""))

                csvBackup.insertRow(bkupValues)
            }

            // Track point rows carry the same first five fields as waypoint rows, without name or
            // description.
            activity.gpsLog!!.locations.forEach { location ->
                bkupValues.clear()
                bkupValues.add(BkupValue(BkupValueType.other, CloudBackUpVer1.cloudBackupTrackPoint))
                bkupValues.add(BkupValue(BkupValueType.other, location.location.latitude.toString()))
                bkupValues.add(BkupValue(BkupValueType.other, location.location.longitude.toString()))
                bkupValues.add(BkupValue(BkupValueType.other, getDateTime(location.location.time, "yyyy-MM-dd'T'HH:mm:ss'Z'", timeZone = TimeZone.getTimeZone("UTC"))))
                bkupValues.add(BkupValue(BkupValueType.other, location.location.altitude.toString()))

                csvBackup.insertRow(bkupValues)
            }

            // Clearing first drops the last waypoint or track point values, or the tag row if both
            // lists were empty.
            bkupValues.clear()
            bkupValues.add(BkupValue(BkupValueType.other, CloudBackUpVer1.cloudBackupLogEnd))
            csvBackup.insertRow(bkupValues)

        }

        Log.d("debug-storage", "fileUri:${file.path}")
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        val fileUri = FileProvider.getUriForFile(
            activity.applicationContext,
            "${activity.applicationContext.packageName}.fileprovider",
            file
        )
        val reference = Firebase.storage.reference
        // Only the nullness of userId is checked; the user path is built from the signed-in user's
        // uid, which must exist.
        val uploadPathRef = if(userId != null) {
            reference.child(FireBaseStoragePathGenerator.userPrivateLogFile(Start.auth.currentUser!!.uid, cloudFileName))
        } else {
            reference.child(FireBaseStoragePathGenerator.groupLogFile(groupId!!, cloudFileName))
        }
        Log.d("debug-storage", "storage path:${uploadPathRef.path}")
        // Both listeners delete the local copy, so it is removed once the upload settles.
        uploadPathRef.putFile(fileUri)
            .addOnFailureListener {
                Log.d("debug-storage", "upload error $it")
                Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.upload_failure), Toast.LENGTH_SHORT).show()
                file.delete()//upload failed
            }
            .addOnSuccessListener{ snapshot ->
                file.delete()
                //try to store file info on firestore
                val firestore = Firebase.firestore
                // The document id equals the uploaded file name, so set replaces any record left
                // by an earlier upload of the same log.
                val docRef =
                    (
                        if(userId != null) {
                            firestore.collection(FireStoreStructure.cloud_storage_private_usersColl)
                                .document(Start.auth.currentUser!!.uid)
                                .collection(FireStoreStructure.cloud_storage_private_usersColl_log_filesColl)
                                .document(cloudFileName)
                        } else {
                            firestore.collection(FireStoreStructure.cloud_storage_groupsColl)
                                .document(groupId!!)
                                .collection(FireStoreStructure.cloud_storage_groupsColl_group_log_filesColl)
                                .document(cloudFileName)
                        }
                    )
                // The group record also stores the uploader's uid. A missing metadata size is
                // saved as 0L, and the timestamp is filled in by the server.
                val saveData = if(userId != null) {
                    FireStoreCloudStoragePrivateUsersCollLogFilesCollLogFileDocRegister(
                        activity.gpsLog!!.title,
                        activity.gpsLog!!.logStartDate,
                        activity.gpsLog!!.logEndDate,
                        activity.gpsLog!!.distance,
                        activity.gpsLog!!.time,
                        snapshot.metadata?.sizeBytes ?:0L,
                        snapshot.storage.path,
                        FieldValue.serverTimestamp()
                    )
                } else {
                    FireStoreCloudStorageGroupsCollGroupLogFilesCollGroupLogFileDocRegister(
                        activity.gpsLog!!.title,
                        activity.gpsLog!!.logStartDate,
                        activity.gpsLog!!.logEndDate,
                        activity.gpsLog!!.distance,
                        activity.gpsLog!!.time,
                        snapshot.metadata?.sizeBytes ?:0L,
                        snapshot.storage.path,
                        Start.auth.currentUser!!.uid,
                        FieldValue.serverTimestamp()
                    )
                }
                // The outcome of this write decides which message the user sees, although the file
                // is already stored by now.
                docRef.set(saveData)
                        .addOnSuccessListener {
                            Log.d("debug-store", "[cloud_storage_private_users][log_files] update success")
                            Log.d("debug-storage", "upload success")
                            Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.upload_success), Toast.LENGTH_SHORT).show()
                        }
                        .addOnFailureListener{e ->
                            Log.d("debug-store", "[cloud_storage_private_users][log_files] update failure: $e")
                            Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.upload_failure), Toast.LENGTH_SHORT).show()

                        }
            }
    }
}
