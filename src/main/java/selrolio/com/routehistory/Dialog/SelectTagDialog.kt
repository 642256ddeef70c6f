/*
 * Shows a dialog with two tag lists: the current selection, seeded from the TAGDATA argument, and
 * every tag read from the database. Tapping a tag in the full list adds it to the selection,
 * tapping a selected tag removes it, and the clear button empties the selection. Each of these
 * changes refreshes the selected-tags adapter. The host activity is bound as the listener in
 * onAttach. It is called through onSelectTagDialogPositiveClick both when OK is pressed and when
 * the dialog is cancelled, and it reads selectedTags from the dialog it receives.
 */
package selrolio.com.routehistory.Dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.TagsRecyclerViewAdapter
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import com.google.android.flexbox.FlexboxLayoutManager
import kotlin.concurrent.thread

class SelectTagDialog : DialogFragment() {
    lateinit var database : AppDatabase

    companion object{
        val TAGDATA = "TAGDATA"
    }

    /**
     * Working selection shown in the upper list. It is changed in place, so the adapter built on
     * it sees every change once it is notified.
     */
    val selectedTags = ArrayList<TagInfo>()
    lateinit var selectedTagsViewAdapter : TagsRecyclerViewAdapter
    /**
     * Filled once from the DAO before tagsViewAdapter is built on it.
     */
    val tagInfoList = ArrayList<TagInfo>()
    lateinit var tagsViewAdapter : TagsRecyclerViewAdapter

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateDialog, so the OK and
     * cancel handlers can use it.
     */
    internal lateinit var listener: NoticeDialogListener

    public interface NoticeDialogListener {
        fun onSelectTagDialogPositiveClick(dialog: SelectTagDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            database = AppDatabase.getInstance(activity!!.applicationContext)!!

            val builder = AlertDialog.Builder(it)
            // Get the layout inflater
            val inflater = requireActivity().layoutInflater
            val inflatedView = inflater.inflate(R.layout.dialog_selecttag, null)
            // TAGDATA must hold a serializable ArrayList<TagInfo>; if the argument is missing,
            // this cast throws.
            selectedTags.addAll(arguments?.getSerializable(TAGDATA) as ArrayList<TagInfo>)

            selectedTagsViewAdapter = TagsRecyclerViewAdapter(selectedTags).also {
                it.setTagsItemClickListener(object : TagsRecyclerViewAdapter.TagsItemClickListener {
                    override fun onClick(position: Int, tagName: String) {
                        unselectTag(position, tagName)
                    }
                    override fun onLongClick(position: Int, tagName: String) {}
                })
            }

            inflatedView.findViewById<RecyclerView>(R.id.selected_tag_list).also {
                val layoutManager = FlexboxLayoutManager(activity?.applicationContext)
                it.layoutManager = layoutManager
                it.adapter = selectedTagsViewAdapter
                it.addItemDecoration(TagItemDecoration())
            }

            // The query runs on a worker thread, and join blocks until that thread has finished,
            // so tagInfoList is complete before its adapter is created.
            var th = thread {
                tagInfoList.addAll(database.gpsLogDao().getTagInfoAll())
            }
            th.join()

            tagsViewAdapter = TagsRecyclerViewAdapter(tagInfoList).also {
                it.setTagsItemClickListener(object : TagsRecyclerViewAdapter.TagsItemClickListener {
                    override fun onClick(position: Int, tagName: String) {
                        selectTag(tagName)
                    }
                    override fun onLongClick(position: Int, tagName: String) {}
                })
            }

            inflatedView.findViewById<RecyclerView>(R.id.tag_list).also {
                val layoutManager = FlexboxLayoutManager(activity?.applicationContext)
                it.layoutManager = layoutManager
                it.adapter = tagsViewAdapter
                it.addItemDecoration(TagItemDecoration())
            }

            inflatedView.findViewById<Button>(R.id.clear_button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectedTags.clear()
                        selectedTagsViewAdapter.notifyDataSetChanged()
                    }
                }
            )

            builder.setView(inflatedView)
                // Add action buttons
                .setTitle("")
                .setPositiveButton(R.string.ok,
                    DialogInterface.OnClickListener { dialog, id -> listener.onSelectTagDialogPositiveClick(this) })
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException((context.toString() +
                    " must implement NoticeDialogListener"))
        }
    }

    /**
     * Cancelling reports through the same callback as OK, so the host receives the current
     * selection either way.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener.onSelectTagDialogPositiveClick(this)
    }

    private fun selectTag(tagName : String) {
        var tag = TagInfo(tagName)
        // Adds the tag only if no selected entry equals it under TagInfo's equality, so tapping
        // the same tag twice keeps a single copy.
        if (selectedTags.filter { it == tag }.isEmpty()) {
            selectedTags.add(tag)
            selectedTagsViewAdapter.notifyDataSetChanged()
        }
    }

    private fun unselectTag(position: Int, tagName : String) {
        // Removes by adapter position, which matches the index in selectedTags because the adapter
        // was built on this list.
        selectedTags.removeAt(position)
        selectedTagsViewAdapter.notifyDataSetChanged()
    }
}
