/*
 * Formats chart axis values with at most one decimal digit and no dangling separator, so whole
 * values print with no fraction part.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

import java.text.DecimalFormat

class FloatAxisFormatter : ValueFormatter() {
    private val decimalFormat: DecimalFormat = DecimalFormat("0.#").apply {
        isDecimalSeparatorAlwaysShown = false
    }

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return decimalFormat.format(value) // 예: 1.0 -> 1, 1.1 -> 1.1
    }
}
