/*
 * Binds a list of GPS log entries into RecyclerView rows and forwards taps and long presses to one
 * registered listener. onCreateViewHolder inflates a row and wires its handlers once, and
 * onBindViewHolder copies eight text fields of the entry into the holder.
 */
package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class RecyclerViewAdapter(var list: ArrayList<GPSLogListData>) :
        RecyclerView.Adapter<ViewHolder>() {

    /**
     * This must be set through setOnItemClickListener before any row is clicked, or reading the
     * lateinit property throws.
     */
    lateinit var listener: onItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener {
            // adapterPosition is read at click time, so it follows items that moved after binding.
            // During changes it can be NO_POSITION (-1).
            listener.onClickRow(holder.adapterPosition)
        }
        view.setOnLongClickListener {
            listener.onLongClickRow(holder.adapterPosition)
            // Returning true consumes the long press, so no ordinary click follows.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = list[position].title
        holder.start.text = list[position].startDate
        holder.end.text = list[position].endDate
        holder.distance.text = list[position].distance
        holder.time.text = list[position].time
        holder.groupId.text = list[position].group
        holder.memo.text = list[position].memo
        holder.tag.text = list[position].tag
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface onItemClickListener {
        fun onClickRow(position: Int)
        fun onLongClickRow(position: Int)
    }

    fun setOnItemClickListener(listener: onItemClickListener) {
        this.listener = listener
    }

}
