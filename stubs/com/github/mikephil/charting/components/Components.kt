// Stand-in for the chart parts of MPAndroidChart (com.github.mikephil.charting.components:
// ComponentBase, Description, Legend, XAxis, YAxis), not served here. Plain holders of the
// settings the app makes; LineChart reads them when it draws.
package com.github.mikephil.charting.components

import android.graphics.Color

abstract class ComponentBase {
    var isEnabled: Boolean = true
    var textColor: Int = Color.BLACK
}

class Description : ComponentBase() {
    var text: String = "Description Label"
}

class Legend : ComponentBase() {
    var form: LegendForm = LegendForm.SQUARE

    enum class LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
}

class XAxis : ComponentBase()

class YAxis(val axisDependency: AxisDependency) : ComponentBase() {
    enum class AxisDependency { LEFT, RIGHT }
}
