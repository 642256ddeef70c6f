// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart, not served here).
// Keeps its entries, label, colour, mode and circle flag; LineChart draws it as a plain line.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(entries: List<Entry>?, override val label: String?) : ILineDataSet {
    val entries: MutableList<Entry> = ArrayList(entries ?: emptyList())
    override var color: Int = Color.rgb(140, 234, 255)
    var mode: Mode = Mode.LINEAR
    var isDrawCirclesEnabled: Boolean = true
        private set

    override val entryCount: Int
        get() = entries.size

    override fun getEntryForIndex(index: Int): Entry = entries[index]

    fun setDrawCircles(enabled: Boolean) {
        isDrawCirclesEnabled = enabled
    }

    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }
}
