/*
 * Collects an event text and a name from the user and shows the map bearing it was given in the
 * message. The bearing arrives as an int argument under MAP_BEARING. On OK the two entered texts
 * are copied into public fields, then the host listener is called on a new thread with this
 * dialog, so it can read them along with mapBearing. Cancel closes the dialog without calling the
 * host. The host activity must implement NoticeDialogListener, which onAttach checks.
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
import selrolio.com.routehistory.R
import kotlin.concurrent.thread

class NotoGPSArtDialog: DialogFragment() {
    /**
     * 0 until onCreateDialog reads it from the arguments.
     */
    var mapBearing = 0
    /**
     * Empty until OK is pressed; the host reads this and nameText from the dialog passed to its
     * callback.
     */
    var eventText = ""
    var nameText = ""

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let { it ->
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater

            mapBearing = arguments?.getInt(MAP_BEARING) as Int

            builder.apply {
                setView(inflater.inflate(R.layout.dialog_notogpsart, null))
                setTitle(resources.getString(R.string.noto_input_parameters_title))
                // The bearing is appended straight after the message string, so a bearing of 90
                // ends the message with 90.
                setMessage(
                    "${resources.getString(R.string.noto_input_parameters_message)}$mapBearing"
                )
                setPositiveButton(R.string.ok,
                    DialogInterface.OnClickListener { _, _ ->
                        eventText = "${dialog?.findViewById<EditText>(R.id.event)?.text}"
                        nameText = "${dialog?.findViewById<EditText>(R.id.name)?.text}"
                        // The listener runs on a new thread, after both texts are assigned.
                        thread {
                            listener.onNotGPSArtDialogPositiveClick(this@NotoGPSArtDialog)
                        }
                    })
                setNegativeButton(R.string.cancel,
                    DialogInterface.OnClickListener { dialog, id ->
                        dialog.cancel()
                    })
            }

            builder.create()
        } ?: throw IllegalStateException("Acticity cannot be null")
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
        fun onNotGPSArtDialogPositiveClick(dialog: NotoGPSArtDialog)
    }

    companion object {
        /**
         * Argument key for the int bearing.
         */
        val MAP_BEARING = "mapBearing"
    }
}
