/*
 * Caches the six text views of one cloud log row. Each view is looked up once by id when the
 * holder is built, so binding code can set them without repeated lookups.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class CloudLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val start: TextView = itemView.findViewById(R.id.start_date)
        val end: TextView = itemView.findViewById(R.id.end_date)
        val distance: TextView = itemView.findViewById(R.id.distance)
        val time: TextView = itemView.findViewById(R.id.time)
        /**
         * Every id looked up here must exist in the row layout, because assigning a missing view
         * to a non-null TextView throws in the constructor.
         */
        val fileSize: TextView = itemView.findViewById(R.id.file_size)
    }
