/*
 * Turns chart axis values, read as epoch milliseconds, into yyyy-MM-dd labels in the default
 * locale and time zone. toLong drops any fraction first.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Custom ValueFormatter to display date labels
class DateAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(value.toLong()))
    }
}
