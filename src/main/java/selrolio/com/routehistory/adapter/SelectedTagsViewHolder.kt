/*
 * Keeps the tag name view of one tag row, found once at creation.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class SelectedTagsViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tagName: TextView = itemView.findViewById(R.id.tag_name)
}
