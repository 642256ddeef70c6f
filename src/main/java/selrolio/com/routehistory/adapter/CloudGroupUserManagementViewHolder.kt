/*
 * Finds the id, name and check-mark views once for each inflated row, so binds reuse them rather
 * than searching the layout every time.
 */
package selrolio.com.routehistory.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class CloudGroupUserManagementViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val userId: TextView = itemView.findViewById(R.id.user_id)
    val userName: TextView = itemView.findViewById(R.id.user_name)
    val checkMark: ImageView = itemView.findViewById(R.id.check_mark)

}
