// Stand-in for MPAndroidChart's PieDataSet (not served): the slices of a pie and how they are drawn.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.utils.MPPointF

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    var sliceSpace = 0f
    var iconsOffset = MPPointF(0f, 0f)
    var selectionShift = 0f
    var colors: List<Int> = emptyList()

    fun setDrawIcons(enabled: Boolean) {}
}
