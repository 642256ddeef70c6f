// Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet (MPAndroidChart).
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

/**
 * Holds far fewer members than MPAndroidChart's.
 */
interface ILineDataSet {
    val label: String?
    val color: Int
    val entryCount: Int
    fun getEntryForIndex(index: Int): Entry
}
