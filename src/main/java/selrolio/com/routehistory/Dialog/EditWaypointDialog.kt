/*
 * Lets the user change the name and description of a stored waypoint in an alert dialog. The
 * waypoint arrives as a serializable fragment argument under WAYPOINTDATA. It fills the two text
 * fields, and its coordinates become the dialog message. On OK the edited text is written back
 * into that same object, which is passed to the database's update call on a new thread before the
 * host is notified. Delete only notifies the host. The host activity must implement
 * NoticeDialogListener, and onAttach checks this before the dialog is built.
 */
package selrolio.com.routehistory.Dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import selrolio.com.routehistory.Extension.toEditable
import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.GPSWaypoint
import selrolio.com.routehistory.data.db.AppDatabase
import kotlin.concurrent.thread

class EditWaypointDialog : DialogFragment() {
    /**
     * Public, so a listener that receives this dialog can reach the edited waypoint through it.
     */
    var waypoint: GPSWaypoint? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_editwaypoint, null)

            // Null when nothing is stored under WAYPOINTDATA; the fields then keep their inflated
            // contents and OK does nothing.
            waypoint = arguments?.getSerializable( WAYPOINTDATA ) as GPSWaypoint?
            waypoint?.let { _ ->
                dialogView.findViewById<EditText>(R.id.title).text = waypoint!!.name?.toEditable() ?: "".toEditable()
                dialogView.findViewById<EditText>(R.id.description).text = waypoint!!.description?.toEditable() ?: "".toEditable()
            }

            builder.apply {
                setView(dialogView)
                setTitle(R.string.dialog_edit_waypoint_title)
                // With no waypoint or location, each coordinate prints as null, since string
                // templates render null that way.
                setMessage("${resources.getString(R.string.latitude)}${waypoint?.location?.latitude} " +
                        "${resources.getString(R.string.longitude)}${waypoint?.location?.longitude}")
                setPositiveButton(R.string.ok,
                    DialogInterface.OnClickListener { _, _ ->
                        waypoint?.let { gpsWaypoint ->
                            gpsWaypoint.name = "${dialog?.findViewById<EditText>(R.id.title)?.text}"
                            gpsWaypoint.description = "${dialog?.findViewById<EditText>(R.id.description)?.text}"
                            // The database write runs off the main thread, and the listener is
                            // called only after the update call returns.
                            thread {
                                AppDatabase.getInstance(it)?.gpsLogDao()?.updateGPSWaypoint(waypoint!!)
                                listener.onEditWaypointDialogPositiveClick(this@EditWaypointDialog)
                            }
                        }
                    })
                setNegativeButton(R.string.cancel,
                    DialogInterface.OnClickListener { _, _ ->
                        dialog?.cancel()
                    })
                // Deleting is left to the host; this dialog only reports the click.
                setNeutralButton(R.string.delete,
                    DialogInterface.OnClickListener{ _, _ ->
                        listener.onEditWaypointDialogNeutralClick(this@EditWaypointDialog)
                    })
            }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Runs before onCreateDialog, so listener is set before any button can be pressed; a host that
     * lacks the interface fails here with a clearer message.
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
        fun onEditWaypointDialogPositiveClick(dialog: EditWaypointDialog)
        fun onEditWaypointDialogNeutralClick(dialog: EditWaypointDialog)
    }

    companion object {
        /**
         * Argument key under which the caller stores the GPSWaypoint to edit.
         */
        val WAYPOINTDATA = "WAYPOINTDATA"
    }
}
