/*
 * Shows request rows in a RecyclerView with a multi-select check mark. Each bind gives the row a
 * click handler that toggles its index in selectedItemPositions, binds the row again so the mark
 * follows, then passes the index on to a listener if one was set. The host reads the chosen
 * indices through getSelectedItemPositions.
 */
package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class CloudGroupRequestListRecyclerViewAdapter(var list:ArrayList<CloudGroupRequestData>): RecyclerView.Adapter<CloudGroupRequestViewHolder>() {

    interface onItemClickListener {
        fun onClickRow(position: Int)
    }
    lateinit var listener : onItemClickListener

    /**
     * Selection is kept by list index, not by item, so after the list changes an index points at
     * whatever row sits there now.
     */
    private val selectedItemPositions: MutableSet<Int> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudGroupRequestViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.cloud_group_request_user_select_item,parent,false)
        val holder = CloudGroupRequestViewHolder(view)

        // onBindViewHolder replaces this listener on the same itemView with the selection toggle,
        // which then calls a registered listener too.
        view.setOnClickListener {
            listener.onClickRow(holder.adapterPosition)
        }

        return holder

    }

    override fun onBindViewHolder(holder: CloudGroupRequestViewHolder, position: Int) {

        // The two strings are joined with no separator, so "ID:" and "42" show as "ID:42".
        holder.userId.text = list[position].userIdText+list[position].userId
        holder.userName.text = list[position].displayName
        // INVISIBLE keeps the mark's space, so the row keeps its layout when toggled.
        holder.checkMark.visibility = if(isSelectedItem(position)) View.VISIBLE else View.INVISIBLE

        //選択処理
        holder.itemView.setOnClickListener {
            if(isSelectedItem(position)) removeSelectedItem(position) else addSelectedItem(position)
            // Binding again redraws the check mark and sets a fresh handler for the same index.
            onBindViewHolder(holder, position)
            if (this::listener.isInitialized) listener.onClickRow(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener (listener: onItemClickListener) {
        this.listener = listener
    }

    private fun isSelectedItem(position: Int): Boolean = selectedItemPositions.contains(position)

    private fun addSelectedItem(position: Int) {
        selectedItemPositions.add(position)
    }

    private fun removeSelectedItem(position: Int) {
        selectedItemPositions.remove(position)
    }

    /**
     * Like allSelectItem, this changes only the set; visible marks update once the rows are bound
     * again.
     */
    fun selectedItemClear(){
        selectedItemPositions.clear()
    }

    /**
     * Returns a copy, so later toggles do not alter a set the caller already holds.
     */
    fun getSelectedItemPositions(): Set<Int> = selectedItemPositions.toSet()

    /**
     * Adds every index from 0 to list.size - 1; an empty list leaves the set unchanged.
     */
    fun allSelectItem() {
        list.forEachIndexed { index, _ ->
            addSelectedItem(index)
        }
    }

}
