/*
 * Caches a tag row's name view; the adapter both writes and reads its text.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class TagsViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tagName: TextView = itemView.findViewById(R.id.tag_name)
}
