/*
 * Shows a dialog for attaching tags to one log and for managing the list of known tag names. On
 * creation it reads the log id and the tags already attached from its arguments. It then loads
 * every TagInfo row on a worker thread it waits for, and shows two flexbox lists, one for attached
 * tags and one for all known tags. Each change writes to the database on a background thread
 * first, then updates the in-memory lists and their adapters in a main-thread coroutine. The host
 * must implement NoticeDialogListener, which is bound in onAttach and called on both OK and
 * cancel.
 */
package selrolio.com.routehistory.Dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import selrolio.com.routehistory.R
import selrolio.com.routehistory.adapter.SelectedTagsRecyclerViewAdapter
import selrolio.com.routehistory.adapter.TagsRecyclerViewAdapter
import selrolio.com.routehistory.data.GPSTag
import selrolio.com.routehistory.data.TagInfo
import selrolio.com.routehistory.data.db.AppDatabase
import selrolio.com.routehistory.functions.getUnixTime
import com.google.android.flexbox.FlexboxLayoutManager
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * EditTagのUIを表示するDialog
 *
 */

class EditTagDialog: DialogFragment() {
    /**
     * Tags attached to logId and the backing list of selectedTagsViewAdapter; after the initial
     * fill it changes only inside main-thread coroutines, after the matching database write.
     */
    val selectedTags: ArrayList<GPSTag> = ArrayList()
    /**
     * Every known tag name and the backing list of tagsViewAdapter; the positions passed to
     * deleteTagInfo index into this list.
     */
    val tagInfoList: ArrayList<TagInfo> = ArrayList()
    /**
     * Comes from the LOGID argument, and every GPSTag this dialog inserts or looks up uses it.
     */
    lateinit var logId: String
    lateinit var selectedTagsViewAdapter: SelectedTagsRecyclerViewAdapter
    lateinit var tagsViewAdapter: TagsRecyclerViewAdapter
    lateinit var database: AppDatabase
    lateinit var editTagText: EditText
    lateinit var tagAddButton: Button

    /**
     * 設定完了をactvitiyに伝えるためのInterface
     *
     */
    interface NoticeDialogListener {
        /**
         * Receives this instance so the host can read selectedTags; it fires on the OK button and
         * also from onCancel.
         */
        fun onEditTagDialogPositiveClick(dialog: EditTagDialog)
    }

    /**
     * Assigned in onAttach, which runs before the dialog can be confirmed or cancelled.
     */
    internal lateinit var listener: NoticeDialogListener

    companion object {
        /**
         * Argument keys: TAGDATA must hold an ArrayList<GPSTag> and LOGID a String; if LOGID is
         * missing, the `as String` cast in onCreateDialog throws.
         */
        val TAGDATA = "TAGDATA"
        val LOGID = "LOGID"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // Assigned before any worker thread below, because they all read database.
            database = AppDatabase.getInstance(activity!!.applicationContext)!!
            val builder = AlertDialog.Builder(it)

            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.dialog_edittag, null)

            logId = arguments?.getString(LOGID) as String
            // Copies the passed tags into selectedTags, so the adapter and later edits work on
            // this dialog's own list.
            selectedTags.addAll(arguments?.getSerializable(TAGDATA) as ArrayList<GPSTag>)
            selectedTagsViewAdapter = SelectedTagsRecyclerViewAdapter(selectedTags)
            selectedTagsViewAdapter.setTagsItemClickListener(object: SelectedTagsRecyclerViewAdapter.TagsItemClickListener {
                // A short tap on an attached tag does nothing.
                override fun onClick(gpsTag: GPSTag) {
                }

                override fun onLongClick(gpsTag: GPSTag) {
                    // A long press detaches the tag from the log and leaves its TagInfo in place.
                    unregisterTag(gpsTag)
                }
            })

            val selectedTagListView = view.findViewById<RecyclerView>(R.id.selected_tag_list).apply {
                layoutManager = FlexboxLayoutManager(activity?.applicationContext)
                adapter = selectedTagsViewAdapter
            }
            selectedTagListView.addItemDecoration(TagItemDecoration())

            // Waiting on the thread with join ensures tagInfoList is fully loaded before the
            // adapter is created, at the cost of blocking the calling thread until the query
            // returns.
            val thread = thread {
                tagInfoList.addAll(database.gpsLogDao().getTagInfoAll())
            }
            thread.join()

            tagsViewAdapter = TagsRecyclerViewAdapter(tagInfoList)
            tagsViewAdapter.setTagsItemClickListener(object: TagsRecyclerViewAdapter.TagsItemClickListener {
                override fun onClick(position: Int, tagName: String) {
                    // Reuses the duplicate check in registerTag, so tapping a tag already on the
                    // log shows a toast instead of inserting twice.
                    registerTag(tagName)
                }

                override fun onLongClick(position: Int, tagName: String) {
                    // Opens a confirmation dialog first; nothing is deleted unless OK is pressed
                    // there.
                    deleteTagInfo(position, tagName)
                }

            })
            val tagListView = view.findViewById<RecyclerView>(R.id.tag_list).apply {
                layoutManager = FlexboxLayoutManager(activity?.applicationContext)
                adapter = tagsViewAdapter
            }
            tagListView.addItemDecoration(TagItemDecoration())

            // EdiTextでエンターが押されたら自動的にタグが追加される
            editTagText = view.findViewById(R.id.edit_tag_name)
            // Only IME_ACTION_DONE is consumed; returning false for other actions leaves their
            // default handling in place.
            editTagText.setOnEditorActionListener { view, actionId, event ->
                when(actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        registerNewTag()
                        hideKeyboard()
                        true
                    }
                    else -> false
                }
            }

            tagAddButton = view.findViewById(R.id.tag_add_button)
            tagAddButton.setOnClickListener {
                hideKeyboard()
                registerNewTag()
            }

            builder.setView(view)
                .setTitle("")
                .setPositiveButton(
                    R.string.ok
                ) { dialog, which ->
                    this.listener.onEditTagDialogPositiveClick(this)
                }
                .create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Turns a host that lacks the interface into a ClassCastException whose message names
            // the context.
            listener = context as NoticeDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException(("$context must implement NoticeDialogListener"))
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Backing out or tapping outside reports to the host exactly like OK, so edits already
        // written to the database are always reported.
        this.listener.onEditTagDialogPositiveClick(this)
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editTagText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        // Clearing focus removes the cursor, so the field no longer looks active once the keyboard
        // is hidden.
        editTagText.clearFocus()
    }

    private fun registerNewTag() {
        // 頭と後ろの空白を除去
        val tagName = editTagText.text.toString().trim()
        // Blank or whitespace-only input is ignored; for example, "  park " becomes "park".
        if (tagName.isNotEmpty()) {
            var tagInfo: TagInfo? = null
            val retrieve = thread {
                tagInfo = database.gpsLogDao().getTagInfoByTagName(tagName)
            }
            // Joining here makes the lookup result available to the branch below on the calling
            // thread.
            retrieve.join()

            if (tagInfo != null) {
                Log.d("debug", "debug:TagInfo is not null")
                // The name already exists, so only the per-log link is needed; registerTag checks
                // whether this log already has it.
                registerTag(tagInfo!!.tagName)
            } else {
                Log.d("debug", "debug:TagInfo is null")
                // The name is new, so the TagInfo row is inserted before the GPSTag; no duplicate
                // check is run for the log in this branch.
                thread(
                    block = {
                        val tagInfo = TagInfo(tagName)
                        val gpsTag = GPSTag(
                            logId,
                            tagName,
                            getUnixTime()
                        )
                        database.gpsLogDao().insertTagInfo(tagInfo)
                        database.gpsLogDao().insertGPSTag(gpsTag)
                        GlobalScope.launch(Dispatchers.Main) {
                            // Both lists change on the main thread because the adapters read them
                            // during layout.
                            selectedTags.add(gpsTag)
                            selectedTagsViewAdapter.notifyDataSetChanged()

                            tagInfoList.add(tagInfo)
                            tagsViewAdapter.notifyDataSetChanged()
                            editTagText.text.clear()
                        }
                    }
                )
            }
        }
    }

    private fun registerTag(tagName: String) {
        // Checks by logId and tagName on a worker thread; it inserts and shows the tag only when
        // no row exists, otherwise it shows a toast. The text field is cleared in both cases.
        thread(
            block = {
                val existingTag =
                    database.gpsLogDao().getGPSTagByLogIdAndTagName(
                        logId,
                        tagName
                    )
            if (existingTag == null) {
                // The timestamp comes from getUnixTime at the moment of insertion.
                val gpsTag = GPSTag(
                    logId,
                    tagName,
                    getUnixTime()
                )
                database.gpsLogDao().insertGPSTag(gpsTag)
                GlobalScope.launch(Dispatchers.Main) {
                    selectedTags.add(gpsTag)
                    selectedTagsViewAdapter.notifyDataSetChanged()

                    editTagText.text.clear()
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(
                        activity?.applicationContext,
                        resources.getString(R.string.dialog_edit_tag_already_register),
                        Toast.LENGTH_SHORT
                    ).show()

                    editTagText.text.clear()
                }
            }
        })
    }

    private fun unregisterTag(gpsTag: GPSTag) {
        thread(
            block = {
                database.gpsLogDao().deleteGPSTag(gpsTag)

                GlobalScope.launch(Dispatchers.Main) {
                    // Removal relies on GPSTag equality to find the entry that matches the deleted
                    // row.
                    selectedTags.remove(gpsTag)
                    selectedTagsViewAdapter.notifyDataSetChanged()
                }
            }
        )
    }

    /**
     * TagInfoを削除する際に呼び出される
     */
    private fun deleteTagInfo(position: Int, tagName: String) {
        // Builds the message as prefix + tagName + suffix from string resources.
        AlertDialog.Builder(context)
            .setTitle(resources.getString(R.string.dialog_edit_tag_info_delete_confirmation_title))
            .setMessage(resources.getString(R.string.dialog_edit_tag_info_delete_confirmation_message1) +
                    tagName +
                    resources.getString(R.string.dialog_edit_tag_info_delete_confirmation_message2))
            // "OK" のボタンにクリックリスナを登録
            .setPositiveButton(
                "OK", {   // 押されたダイアログ
                                // 押されたボタン
                                _, _ ->
                thread(
                    block = {
                        database.gpsLogDao().deleteTagInfo(tagInfoList.get(position))
                        database.gpsLogDao().deleteGPSTagByTagName(tagName = tagName)

                        GlobalScope.launch(Dispatchers.Main) {
                            // Assumes position still refers to the entry deleted above, since the
                            // list is not re-searched by name.
                            tagInfoList.removeAt(position)
                            tagsViewAdapter.notifyDataSetChanged()

                            // Every attached entry with the deleted name is dropped, so the
                            // attached list matches the deleted GPSTag rows.
                            val dataToDelete = selectedTags.filter {
                                it.tagName == tagName
                            }
                            selectedTags.removeAll((dataToDelete))
                            selectedTagsViewAdapter.notifyDataSetChanged()
                        }
                    }
                )
            }
            )
            // キャンセルのボタンにクリックリスナを登録
            .setNegativeButton(
                resources.getString(R.string.cancel), { _, _ -> })
            .show()
    }
}
