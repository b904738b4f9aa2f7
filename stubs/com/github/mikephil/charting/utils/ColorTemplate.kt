// Stand-in for MPAndroidChart's ColorTemplate (not served): the colour palettes charts draw with.
package com.github.mikephil.charting.utils

import android.graphics.Color

object ColorTemplate {
    val VORDIPLOM_COLORS = intArrayOf(Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140), Color.rgb(140, 234, 255), Color.rgb(255, 140, 157))
    val JOYFUL_COLORS = intArrayOf(Color.rgb(217, 80, 138), Color.rgb(254, 149, 7), Color.rgb(254, 247, 120), Color.rgb(106, 167, 134), Color.rgb(53, 194, 209))
    val COLORFUL_COLORS = intArrayOf(Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0), Color.rgb(106, 150, 31), Color.rgb(179, 100, 53))
    val LIBERTY_COLORS = intArrayOf(Color.rgb(207, 248, 246), Color.rgb(148, 212, 212), Color.rgb(136, 180, 187), Color.rgb(118, 174, 175), Color.rgb(42, 109, 130))
    val PASTEL_COLORS = intArrayOf(Color.rgb(64, 89, 128), Color.rgb(149, 165, 124), Color.rgb(217, 184, 162), Color.rgb(191, 134, 134), Color.rgb(179, 48, 80))
    val MATERIAL_COLORS = intArrayOf(Color.rgb(46, 204, 113), Color.rgb(241, 196, 15), Color.rgb(231, 76, 60), Color.rgb(52, 152, 219))

    fun getHoloBlue() = Color.rgb(51, 181, 229)
}
