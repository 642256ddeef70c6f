// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart, not served here).
// A small View that keeps the LineData it is given and draws each data set as a plain line scaled to
// the view, with its legend label below when the legend is enabled.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

/**
 * Keeps its LineData and draws each non-empty set as a scaled line, plus a legend row. The axes,
 * description and scale and highlight flags are only stored, unlike MPAndroidChart, which draws
 * axes and description and handles touch.
 */
class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    val legend = Legend()
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    var isScaleXEnabled = true
    var isScaleYEnabled = true
    var isHighlightPerDragEnabled = true
    var isHighlightPerTapEnabled = true

    /** True when there is no data or no entry in it. */
    val isEmpty: Boolean
        get() = (data?.entryCount ?: 0) <= 0

    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        strokeJoin = Paint.Join.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }

    /** Drops the data and redraws empty. */
    fun clear() {
        data = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Null data draws nothing here, whereas MPAndroidChart shows its no-data text.
        val lineData = data ?: return
        val sets = lineData.dataSets.filter { it.entryCount > 0 }
        if (sets.isEmpty()) return
        val entries = sets.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }
        val minX = entries.minOf { it.x }
        val maxX = entries.maxOf { it.x }
        val minY = entries.minOf { it.y }
        val maxY = entries.maxOf { it.y }
        val pad = 8 * density
        val legendHeight = if (legend.isEnabled) textPaint.textSize + pad else 0f
        val left = pad
        val top = pad
        val w = (width - 2 * pad).coerceAtLeast(1f)
        val h = (height - 2 * pad - legendHeight).coerceAtLeast(1f)
        fun px(x: Float) = left + if (maxX > minX) (x - minX) / (maxX - minX) * w else w / 2
        fun py(y: Float) = top + h - if (maxY > minY) (y - minY) / (maxY - minY) * h else h / 2

        for (set in sets) {
            val path = Path()
            for (i in 0 until set.entryCount) {
                val e = set.getEntryForIndex(i)
                if (i == 0) path.moveTo(px(e.x), py(e.y)) else path.lineTo(px(e.x), py(e.y))
            }
            linePaint.color = set.color
            canvas.drawPath(path, linePaint)
        }

        if (legend.isEnabled && legend.form != Legend.LegendForm.NONE) {
            var x = left
            val baseline = height - pad
            textPaint.color = legend.textColor
            for (set in sets) {
                linePaint.color = set.color
                canvas.drawLine(x, baseline - textPaint.textSize / 3, x + 12 * density, baseline - textPaint.textSize / 3, linePaint)
                x += 16 * density
                val label = set.label ?: ""
                canvas.drawText(label, x, baseline, textPaint)
                x += textPaint.measureText(label) + 12 * density
            }
        }
    }
}
