// Stand-in for MPAndroidChart's PieChart (not served): draws the data set's slices in its colours.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val description = Description()
    private val legend = Legend()
    private var data: PieData? = null
    private var centerText: CharSequence = ""
    private var holeColor = 0
    private var holeRadius = 0f
    private var rotationAngle = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getDescription() = description
    fun getLegend() = legend
    fun setData(data: PieData) { this.data = data }
    fun setCenterText(text: CharSequence) { centerText = text }
    fun setHoleColor(color: Int) { holeColor = color }
    fun setHoleRadius(percent: Float) { holeRadius = percent }
    fun setRotationAngle(angle: Float) { rotationAngle = angle }
    /**
     * Unlike the library, every setter from here to setEntryLabelTextSize ignores its argument, so
     * percentages, offsets, transparent circle, rotation by touch and entry labels have no effect.
     */
    fun setUsePercentValues(enabled: Boolean) {}
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {}
    fun setDragDecelerationFrictionCoef(coefficient: Float) {}
    fun setDrawHoleEnabled(enabled: Boolean) {}
    fun setCenterTextColor(color: Int) {}
    fun setNoDataTextColor(color: Int) {}
    fun setTransparentCircleColor(color: Int) {}
    fun setTransparentCircleAlpha(alpha: Int) {}
    fun setTransparentCircleRadius(percent: Float) {}
    fun setDrawCenterText(enabled: Boolean) {}
    fun setRotationEnabled(enabled: Boolean) {}
    fun setHighlightPerTapEnabled(enabled: Boolean) {}
    fun setEntryLabelColor(color: Int) {}
    fun setEntryLabelTextSize(size: Float) {}
    /**
     * Unlike the library, nothing animates: the chart is just redrawn at once.
     */
    fun animateY(durationMillis: Int, easing: Easing) = invalidate()
    fun highlightValues(highlights: Array<Any>?) {}

    /**
     * Centre text, legend and description are stored but never drawn here, unlike in the library.
     */
    override fun onDraw(canvas: Canvas) {
        val dataSet = data?.dataSet ?: return
        val total = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val size = minOf(width, height).toFloat()
        val oval = RectF(0f, 0f, size, size)
        var start = rotationAngle
        dataSet.entries.forEachIndexed { index, entry ->
            paint.color = dataSet.colors.getOrElse(index % dataSet.colors.size.coerceAtLeast(1)) { 0xff888888.toInt() }
            val sweep = entry.value / total * 360f
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
        paint.color = holeColor
        canvas.drawCircle(size / 2, size / 2, size / 2 * holeRadius / 100f, paint)
    }
}
