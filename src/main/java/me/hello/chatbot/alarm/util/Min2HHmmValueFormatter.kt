/*
 * Renders a chart value counted in minutes as text through DateUtils.covertMin2HHmm.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.formatter.ValueFormatter

class Min2HHmmValueFormatter : ValueFormatter() {
    override fun getFormattedValue(mmin: Float): String {
        return DateUtils.covertMin2HHmm(mmin)
    }
}
