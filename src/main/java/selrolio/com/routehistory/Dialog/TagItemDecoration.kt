/*
 * Pads every chip by 4dp on all four sides, converted to pixels with the screen density, e.g. 12px
 * at density 3.
 */
package selrolio.com.routehistory.Dialog

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * タグ(チップ)同士の間隔
 */
class TagItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (4 * view.resources.displayMetrics.density).toInt()
        outRect.set(space, space, space, space)
    }
}
