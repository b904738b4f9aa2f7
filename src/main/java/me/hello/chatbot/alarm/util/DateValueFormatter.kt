package me.hello.chatbot.alarm.util

import android.util.Log
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import java.util.Locale

// Formats a float index of the x-axis into a date string from the values list
class DateValueFormatter(val values: List<Long>): IndexAxisValueFormatter() {

    override fun getFormattedValue(value: Float): String {

        return try {
            val longValue = values[value.toInt()]

            DateUtils.convertTimeMillisToDateStringWithLineBreak(longValue, Locale.getDefault())
        } catch (e: Exception) {
            Log.e("test", "e : ${e.message}")
            ""
        }
    }
}
