/*
 * Holds the TextViews of one row in the log list, looked up once when the holder is created, so
 * binding only sets their text without repeating findViewById.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

/**
 * item_list(ログ一覧の1行)のView
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val start: TextView = itemView.findViewById(R.id.start_date)
        val end: TextView = itemView.findViewById(R.id.end_date)
        val distance: TextView = itemView.findViewById(R.id.distance)
        val time: TextView = itemView.findViewById(R.id.time)
        val groupId: TextView = itemView.findViewById(R.id.group_id)
        val memo: TextView = itemView.findViewById(R.id.memo)
        val tag: TextView = itemView.findViewById(R.id.tag)
    }
