// Stand-in for AAChartCore-Kotlin's AAChartView (vendored library, absent; the real one renders
// Highcharts in a WebView): draws the first series as pie slices or as a line.
package com.analyzer.talkd.AAInfographicsLib.AAChartCreator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class AAChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var model: AAChartModel? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    fun aa_drawChartWithChartModel(chartModel: AAChartModel) {
        model = chartModel
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val model = model ?: return
        canvas.drawColor(Color.parseColor(model.backgroundColor))
        // Unlike the library, this draws only the first series: a [name, number] pair gives its
        // number, anything not numeric counts as 0, and categories, data labels and markers are
        // never drawn.
        val values = model.series.firstOrNull()?.data?.map {
            ((if (it is Array<*>) it.getOrNull(1) else it) as? Number)?.toFloat() ?: 0f
        } ?: return
        val max = values.maxOrNull() ?: return
        if (max <= 0f) return
        if (model.chartType == AAChartType.Pie) {
            val size = minOf(width, height).toFloat()
            var start = 0f
            values.forEachIndexed { index, value ->
                paint.color = Color.HSVToColor(floatArrayOf(index * 36f % 360f, 0.6f, 0.9f))
                val sweep = value / values.sum() * 360f
                canvas.drawArc(RectF(0f, 0f, size, size), start, sweep, true, paint)
                start += sweep
            }
        } else {
            paint.color = Color.BLUE
            val step = width.toFloat() / (values.size - 1).coerceAtLeast(1)
            for (i in 1 until values.size) {
                canvas.drawLine(step * (i - 1), height * (1 - values[i - 1] / max), step * i, height * (1 - values[i] / max), paint)
            }
        }
    }
}
