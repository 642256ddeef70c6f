/*
 * Caches one join row's title and selection-order views, found once when the holder is built.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class SelectLogJoinHolder (itemView: View) : RecyclerView.ViewHolder(itemView)  {
    val title: TextView = itemView.findViewById(R.id.title)
    val select_number: TextView = itemView.findViewById(R.id.select_number)
}
