/*
 * Labels a minute count as hours with one decimal, so 90 becomes 1.5h.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.formatter.ValueFormatter

class Min2HourValueFormatter : ValueFormatter() {
    override fun getFormattedValue(min: Float): String {
        return String.format("%.1f", min / 60) + "h"
    }
}
