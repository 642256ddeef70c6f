/*
 * Creates a new waypoint at a given location, with a title and description the user enters. The
 * caller passes a Location parcelable under LOCATION and a path id string under ID, and the
 * coordinates are shown as the message. On OK a fresh waypoint id is generated. A GPSWaypoint is
 * then built from the path id, that id, the converted location data and the two texts, and
 * inserted through the database on a new thread before the host is notified. The host activity
 * must implement NoticeDialogListener.
 */
package selrolio.com.routehistory.Dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.data.initLocationData
import selrolio.com.routehistory.functions.getUnixTime
import java.util.UUID
import kotlin.concurrent.thread

class RegisterWaypointDialog : DialogFragment() {
    /**
     * Empty until OK creates a waypoint, then holds its generated id, which the host can read from
     * the dialog passed to its callback.
     */
    var waypointId: String = ""

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_registerwaypoint, null)

            // Null when no location argument is given; OK then creates nothing.
            val location = arguments?.getParcelable(LOCATION) as Location?
            builder.apply {
                setView(dialogView)
                setTitle(R.string.dialog_register_waypoint_title)
                setMessage("${resources.getString(R.string.latitude)}${location?.latitude} " +
                        "${resources.getString(R.string.longitude)}${location?.longitude}")
                setPositiveButton(R.string.ok,
                    DialogInterface.OnClickListener { _, _ ->
                        location?.let { location ->
                            waypointId = UUID.randomUUID().toString() + getUnixTime()
                            // The path id is read only when OK is pressed, and it ties the new
                            // waypoint to the path the caller named under ID.
                            val pathId = arguments?.getString(ID) as String
                            val gpsWaypoint = GPSWaypoint(pathId,
                                waypointId,
                                initLocationData(location),
                                "${dialog?.findViewById<EditText>(R.id.title)?.text}",
                                "${dialog?.findViewById<EditText>(R.id.description)?.text}")

                            // The insert runs off the main thread, and the listener is called only
                            // after the insert call returns.
                            thread {
                                AppDatabase.getInstance(it)!!
                                    .gpsLogDao().insertGPSWaypoint(gpsWaypoint)
                                listener.onRegisterWaypointDialogPositiveClick(this@RegisterWaypointDialog)
                            }
                        }
                    })
                setNegativeButton(R.string.cancel,
                    DialogInterface.OnClickListener { _, _ ->
                        dialog?.cancel()
                    })
            }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Runs before onCreateDialog, so listener is set before OK can be pressed; a host without the
     * interface fails here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException(("$context must implement NoticeDialogListener"))
        }
    }

    internal lateinit var listener: NoticeDialogListener

    interface NoticeDialogListener {
        fun onRegisterWaypointDialogPositiveClick(dialog: RegisterWaypointDialog)
    }

    companion object {
        /**
         * LOCATION is the key for the Location parcelable; ID is the key for the owning path id
         * string.
         */
        val LOCATION = "location"
        val ID = "ID"
    }
}
