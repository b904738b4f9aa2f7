/*
 * Checks that DatePickerActivity answers with RESULT_OK and the picked range as whole days:
 * result1 is midnight at the start of the first day, and result2 is one millisecond before
 * midnight after the last day.
 */
package me.hello.chatbot.allmsg

import android.app.Activity
import android.widget.DatePicker
import android.widget.TextView
import me.hello.chatbot.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The date range of the log's date filter. */
@RunWith(RobolectricTestRunner::class)
class DatePickerActivityTest {
    @Test
    fun datePickerReturnsTheWholeDays() {
        val activity = Robolectric.buildActivity(DatePickerActivity::class.java).setup().get()
        activity.findViewById<DatePicker>(R.id.startDatePicker).updateDate(2024, 0, 2)
        activity.findViewById<DatePicker>(R.id.endDatePicker).updateDate(2024, 0, 3)
        activity.findViewById<TextView>(R.id.confirmTextView).performClick()
        val result = shadowOf(activity).resultIntent
        // clear() zeroes the time fields, so start is local midnight of the first picked day;
        // DatePicker and Calendar both count months from 0.
        val start = Calendar.getInstance().apply { clear(); set(2024, 0, 2) }.timeInMillis
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(start, result.getLongExtra("result1", 0))
        // Two picked days span 2 × 86,400,000 ms, so the end is start + 172,800,000 − 1.
        assertEquals(start + 2 * 24 * 3600 * 1000 - 1, result.getLongExtra("result2", 0))
    }
}
