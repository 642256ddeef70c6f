/*
 * Holds one log row's color button, title and checkmark views, looked up once when the holder is
 * created so binding doesn't search again.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class SelectLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val colorButton: Button = itemView.findViewById(R.id.color_button)
    val title: TextView = itemView.findViewById(R.id.title)
    val checkMark: ImageView = itemView.findViewById(R.id.check_mark)
}
