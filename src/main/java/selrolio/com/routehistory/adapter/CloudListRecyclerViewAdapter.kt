/*
 * Lists CloudLogListData rows in a RecyclerView, copying each row's ready-made text fields into
 * the holder's views; a tap reports the row's current adapter position to the listener.
 */
package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class CloudListRecyclerViewAdapter(var list:ArrayList<CloudLogListData>): RecyclerView.Adapter<CloudLogViewHolder>() {

    interface onItemClickListener {
        fun onClickRow(position: Int)
    }
    /**
     * Must be set through setOnItemClickListener before any row is tapped; the click handler reads
     * it unguarded, so an unset listener throws UninitializedPropertyAccessException.
     */
    lateinit var listener : onItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudLogViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.cloud_list_item,parent,false)
        val holder = CloudLogViewHolder(view)

        view.setOnClickListener {
            // adapterPosition is read at tap time, so it follows moves; it is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            listener.onClickRow(holder.adapterPosition)
        }

        return holder

    }

    override fun onBindViewHolder(holder: CloudLogViewHolder, position: Int) {

        holder.title.text = list[position].title
        holder.start.text = list[position].startDate
        holder.end.text = list[position].endDate
        holder.distance.text = list[position].distance
        holder.time.text = list[position].time
        holder.fileSize.text = list[position].fileSize

    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener (listener: onItemClickListener) {
        this.listener = listener
    }

}
