package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R
import selrolio.com.routehistory.data.GPSTag

/**
 * Tag list whose clicks hand the listener the GPSTag itself; with no listener set, taps do
 * nothing.
 */
class SelectedTagsRecyclerViewAdapter (var list: ArrayList<GPSTag>) : RecyclerView.Adapter<SelectedTagsViewHolder>() {
    private var tagsItemClickListener: TagsItemClickListener? = null
    fun setTagsItemClickListener(listener: TagsItemClickListener) { tagsItemClickListener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedTagsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tag_item,parent,false)
        val holder = SelectedTagsViewHolder(view)

        // Listeners are set once per holder; adapterPosition is read at click time, so recycled
        // holders report their current row. A row that is being removed or rebound has no
        // position (NO_POSITION), and its tap is ignored.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) tagsItemClickListener?.onClick(list[holder.adapterPosition])
        }

        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so no plain click follows it.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) tagsItemClickListener?.onLongClick(list[holder.adapterPosition])
            true
        }

        return holder
    }

    override fun onBindViewHolder(holder: SelectedTagsViewHolder, position: Int) {
        holder.tagName.text = list[position].tagName
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface TagsItemClickListener {
        fun onClick(gpsTag: GPSTag)
        fun onLongClick(gpsTag: GPSTag)
    }
}
