// Stand-in for MPAndroidChart's PieData (not served): a pie's data set and its value labels.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.ValueFormatter

class PieData(val dataSet: PieDataSet) {
    private var valueFormatter: ValueFormatter? = null

    fun setValueFormatter(formatter: ValueFormatter) { valueFormatter = formatter }
    fun setValueTextSize(size: Float) {}
    fun setValueTextColor(color: Int) {}
}
