/*
 * Lists tag names and reports taps on a row to one optional listener. Click handlers are attached
 * once per holder in onCreateViewHolder. At tap time they read the holder's current adapter
 * position and the name the view shows, then call onClick or onLongClick.
 */
package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.TagInfo

class TagsRecyclerViewAdapter (var list: ArrayList<TagInfo>) : RecyclerView.Adapter<TagsViewHolder>() {
    /**
     * Nullable so taps made before a listener is set do nothing.
     */
    private var tagsItemClickListener: TagsItemClickListener? = null
    fun setTagsItemClickListener(listener: TagsItemClickListener) { tagsItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tag_item,parent,false)
        val holder = TagsViewHolder(view)

        holder.itemView.setOnClickListener {
            // The name comes from the view, so it is whatever the last bind showed. A row that is
            // being removed or rebound has no position (NO_POSITION), and its tap is ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) tagsItemClickListener?.onClick(holder.adapterPosition,holder.tagName.text.toString())
        }

        // Returning true marks the long press as handled, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) tagsItemClickListener?.onLongClick(holder.adapterPosition,holder.tagName.text.toString())
            true
        }

        return holder
    }

    override fun onBindViewHolder(holder: TagsViewHolder, position: Int) {
        // Only the name is bound; the listeners stay from onCreateViewHolder.
        holder.tagName.text = list[position].tagName
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface TagsItemClickListener {
        fun onClick(position: Int, tagName: String)
        fun onLongClick(position: Int, tagName: String)
    }
}
