/*
 * Feeds a list of GPS log entries to an ArrayAdapter-backed list widget. getView inflates a row
 * layout only when no recycled view is passed in, then copies six text fields of the entry at that
 * position into it.
 */
package selrolio.com.routehistory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import selrolio.com.routehistory.R

class CustomAdapter(context: Context, var mGPSLogList: List<GPSLogListData>) :
        ArrayAdapter<GPSLogListData>(context, 0, mGPSLogList) {

    private val layoutInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Shadowing the parameter lets a recycled row be reused, so only the first rows shown need
        // to be inflated.
        var convertView = convertView
        val data = mGPSLogList[position]

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list, parent, false)
        }

        // With safe calls, a layout that lacks one of these ids just leaves that field unset
        // instead of failing.
        convertView?.findViewById<TextView>(R.id.title)?.text = data.title
        convertView?.findViewById<TextView>(R.id.start_date)?.text = data.startDate
        convertView?.findViewById<TextView>(R.id.end_date)?.text = data.endDate
        convertView?.findViewById<TextView>(R.id.distance)?.text = data.distance
        convertView?.findViewById<TextView>(R.id.time)?.text = data.time
        convertView?.findViewById<TextView>(R.id.group_id)?.text = data.group

        // This is never null here, because the branch above inflates a row when none was passed
        // in.
        return convertView!!
    }
}
