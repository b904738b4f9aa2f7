// Stand-in for MPAndroidChart's PercentFormatter (not served): writes a slice's value as a percentage.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.charts.PieChart
import java.text.DecimalFormat

class PercentFormatter(private val pieChart: PieChart) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = DecimalFormat("###,###,##0.0").format(value) + " %"
}
