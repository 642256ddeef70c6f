/*
 * Lists GPS logs with a checkmark on each picked row and a button showing the log's line color.
 * Tapping a row toggles its position in a set and rebinds that row. Tapping the button advances
 * lineColor through LineColors and rebinds. Picks are read through getSelectedItemPositions, and
 * allSelectItem picks every row.
 */
package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.LineColors
import selrolio.com.routehistory.R

class SelectLogRecyclerViewAdapter(var list: ArrayList<SelectGPSLogListData>) : RecyclerView.Adapter<SelectLogViewHolder>() {
    lateinit var listener: onItemClickListener
    /**
     * Positions of checked rows; being a set, repeated adds, as in allSelectItem, count once.
     */
    private val selectedItemPositions: MutableSet<Int> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectLogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.log_select_item,parent,false)
        return SelectLogViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectLogViewHolder, position: Int) {
        holder.title.text = list[position].title

        // 選択された項目のチェックマーク表示・非表示を切り替える
        holder.checkMark.visibility = if (isSelectedItem(position)) View.VISIBLE else View.INVISIBLE

        // 線の色を設定
        // lineColor is a number; LineColors turns it into the color shown.
        holder.colorButton.setBackgroundColor(LineColors.getLineColor(list[position].lineColor))

        // Each tap rebinds only this row, since toggling one position changes no other row's look.
        holder.itemView.setOnClickListener {
            if (isSelectedItem(position)) {
                removeSelectedItem(position)
            } else {
                addSelectedItem(position)
            }
            // 選択された項目のチェックマーク表示・非表示を切り替える
            onBindViewHolder(holder, position)
        }

        // The new color number is written into the list item, so later binds, after scrolling too,
        // show it.
        holder.colorButton.setOnClickListener {
            // 線の色を変える
            list[position].lineColor = LineColors.getNextColorNumber(list[position].lineColor)
            // 表示を更新する
            onBindViewHolder(holder, position)

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(listener: onItemClickListener) {
        this.listener = listener
    }

    interface onItemClickListener {
        fun onClickRow(position: Int)
    }

    // 項目が選択されているかどうかを判定
    private fun isSelectedItem(position: Int): Boolean {
        return selectedItemPositions.contains(position)
    }

    // 項目を選択状態にする
    private fun addSelectedItem(position: Int) {
        selectedItemPositions.add(position)
    }

    // 項目の選択を解除
    private fun removeSelectedItem(position: Int) {
        selectedItemPositions.remove(position)
    }

    // 選択された順番のインデックスを取得
    fun getSelectedItemPositions(): Set<Int> {
        // Returns a copy that keeps the order the rows were picked in.
        return selectedItemPositions.toSet()
    }

    // 選択された項目をクリア
    fun selectedItemClear() {
        // Only empties the set; checkmarks already shown stay until rows are rebound.
        selectedItemPositions.clear()
    }

    // すべての項目を選択
    fun allSelectItem() {
        for ((position,  item) in list.withIndex()) {
            addSelectedItem(position)
        }
    }
}
