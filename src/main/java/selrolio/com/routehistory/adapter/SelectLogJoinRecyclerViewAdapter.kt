/*
 * Lists logs so the user can tap rows to pick them in order for joining. Picked positions sit in a
 * set, and each picked item's select_number shows its place in the picking order. Unpicking shifts
 * the later numbers down by one so no gap is left.
 */
package selrolio.com.routehistory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import selrolio.com.routehistory.R

class SelectLogJoinRecyclerViewAdapter(var list: ArrayList<SelectLogJoinListData>) : RecyclerView.Adapter<SelectLogJoinHolder>()  {
    lateinit var listener: onItemClickListener
    /**
     * Positions of picked rows; a mutableSetOf keeps insertion order, so iteration follows the
     * order the rows were picked.
     */
    private val selectedItemPositions: MutableSet<Int> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectLogJoinHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.log_join_select_item,parent,false)
        return SelectLogJoinHolder(view)
    }

    override fun onBindViewHolder(holder: SelectLogJoinHolder, position: Int) {
        holder.title.text = list[position].title

        // 選択順をセット
        if (isSelectedItem(position)) {
            holder.select_number.text = list[position].select_number.toString()
        } else {
            // Unpicked rows show blank, since a recycled holder would otherwise keep an old
            // number.
            holder.select_number.text = ""
        }

        holder.itemView.setOnClickListener {
            // addSelectedItemのタイミングで選択順をセット
            if (isSelectedItem(position)) {
                removeSelectedItem(position, holder)
            } else {
                addSelectedItem(position, holder)
            }

            // 選択順の表示を更新する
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
    private fun addSelectedItem(position: Int, holder: SelectLogJoinHolder) {
        // Adding first makes the count include this row: picking rows 2 then 0 gives row 2 number
        // 1 and row 0 number 2.
        selectedItemPositions.add(position)
        // 選択順: 一番右に追加、最後のアイテムの選択順+1
        list[position].select_number = getSelectedItemCount()
    }

    // 項目の選択を解除
    private fun removeSelectedItem(position: Int, holder: SelectLogJoinHolder) {
        selectedItemPositions.remove(position) // 選択を外す
        val select_number = list[position].select_number // 外す項目の選択順を取得
        // -1 is below every number handed out (they start at 1), so the loop below leaves this row
        // alone.
        list[position].select_number = -1 // 選択順をリセット
        // 削除されたナンバーより大きい選択順のファイルをリナンバーする
        for (item in list) {
            // Example: picks numbered 1, 2, 3; removing number 1 turns 2 and 3 into 1 and 2.
            if (item.select_number > select_number) {
                item.select_number = item.select_number - 1
            }
        }
        // Renumbering can change any row, so every row is rebound, not only the tapped one.
        notifyDataSetChanged()
    }

    // 選択されている項目の個数を取得
    fun getSelectedItemCount(): Int {
        return selectedItemPositions.size
    }

    // 選択された順番のインデックスを取得
    fun getSelectedItemPositions(): Set<Int> {
        // Returns a copy; toSet keeps the picking order.
        return selectedItemPositions.toSet()
    }

    // 選択された項目をクリア
    fun selectedItemClear() {
        selectedItemPositions.clear()
    }
}
