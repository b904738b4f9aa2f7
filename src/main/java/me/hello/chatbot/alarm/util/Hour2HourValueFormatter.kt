/*
 * Labels a chart value already counted in hours with one decimal and an h suffix.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.formatter.ValueFormatter

class Hour2HourValueFormatter : ValueFormatter() {
    override fun getFormattedValue(hour: Float): String {
        return String.format("%.1f", hour) + "h"
    }
}
