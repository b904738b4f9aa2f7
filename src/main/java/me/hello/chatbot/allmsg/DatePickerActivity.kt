package me.hello.chatbot.allmsg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import me.hello.chatbot.R
import java.util.Calendar

/**
 * Picks a date range; returns RESULT_OK with "result1" = the first day's start and "result2" =
 * the last day's end, in epoch milliseconds.
 */
class DatePickerActivity : Activity() {
    companion object {
        fun startActivity(context: Context, launcher: ActivityResultLauncher<Intent>) {
            launcher.launch(Intent(context, DatePickerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_picker)
        val startDatePicker = findViewById<DatePicker>(R.id.startDatePicker)
        val endDatePicker = findViewById<DatePicker>(R.id.endDatePicker)
        findViewById<TextView>(R.id.confirmTextView).setOnClickListener {
            val start = Calendar.getInstance()
            start.set(startDatePicker.year, startDatePicker.month, startDatePicker.dayOfMonth, 0, 0, 0)
            start.set(Calendar.MILLISECOND, 0)
            val end = Calendar.getInstance()
            end.set(endDatePicker.year, endDatePicker.month, endDatePicker.dayOfMonth, 0, 0, 0)
            end.set(Calendar.MILLISECOND, 0)
            end.add(Calendar.DAY_OF_MONTH, 1)
            setResult(RESULT_OK, Intent().putExtra("result1", start.timeInMillis).putExtra("result2", end.timeInMillis - 1))
            finish()
        }
    }
}
