/*
 * Turns chart axis values, read as milliseconds since the epoch, into hour:minute labels for
 * MPAndroidChart.
 */
package me.hello.chatbot.alarm.util

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimeAxisFormatter() : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val dateFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        // UTC keeps labels the same in every device time zone, so 5,400,000 ms shows as "01:30"
        // everywhere.
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")

        return dateFormatter.format(Date(value.toLong()))
    }
}
