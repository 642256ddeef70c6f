// Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart, not served by any registry here).
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float) {
    override fun toString(): String = "Entry, x: $x y: $y"
}
