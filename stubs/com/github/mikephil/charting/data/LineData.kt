// Stand-in for com.github.mikephil.charting.data.LineData (MPAndroidChart, not served here).
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(dataSets: List<ILineDataSet>) {
    val dataSets: MutableList<ILineDataSet> = ArrayList(dataSets)

    val dataSetCount: Int
        get() = dataSets.size

    /** Entries of all data sets together. */
    val entryCount: Int
        get() = dataSets.sumOf { it.entryCount }
}
