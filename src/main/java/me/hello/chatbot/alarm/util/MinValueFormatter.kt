/*
 * Renders a chart value counted in minutes as text through DateUtils.convertMinFormat.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.formatter.ValueFormatter

class MinValueFormatter : ValueFormatter() {
    override fun getFormattedValue(min: Float): String {
        return DateUtils.convertMinFormat(min)
    }
}
