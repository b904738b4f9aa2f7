package me.hello.chatbot.alarm

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import me.hello.chatbot.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class AlarmRulesTest {
    @Test
    fun nextRingIsOnARepeatDayOrElseTodayOrTomorrow() {
        val now = LocalDateTime.now()
        val sunday = ConstantsAndStatics.getAlarmDateTime(now.toLocalDate(), LocalTime.of(7, 0), true, arrayListOf(7))
        assertEquals(DayOfWeek.SUNDAY, sunday.dayOfWeek)
        assertTrue(sunday.isAfter(now) && sunday.isBefore(now.plusDays(7)))
        val passed = ConstantsAndStatics.getAlarmDateTime(LocalDate.of(2020, 1, 1), now.toLocalTime().withSecond(0).withNano(0), false, null)
        assertEquals(now.toLocalDate().plusDays(1), passed.toLocalDate())
    }

    @Test
    fun speakAlarmTakesTimeRepeatDaysAndMessageFromTheSentence() {
        val app: Application = RuntimeEnvironment.getApplication()
        val editor = Robolectric.buildActivity(AlarmDetailsActivity::class.java,
            Intent(app, AlarmDetailsActivity::class.java).putExtra("me.hello.chatbot.alarm.ALARM_KIND", "speak")).setup().get()
        editor.findViewById<EditText>(R.id.speakEditText).setText("Set an alarm every sunday at 7 hour am")
        editor.findViewById<View>(R.id.speakApplyButton).performClick()
        editor.findViewById<View>(R.id.saveTextView).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val details = shadowOf(editor).resultIntent.getBundleExtra("me.hello.chatbot.alarm_DETAILS_BUNDLE")!!
        assertEquals(7, details.getInt("me.hello.chatbot.alarm_HOUR"))
        assertEquals(0, details.getInt("me.hello.chatbot.alarm_MINUTES"))
        assertEquals(arrayListOf(7), details.getIntegerArrayList("me.hello.chatbot.REPEAT_DAYS"))
        assertTrue(details.getString("me.hello.chatbot.alarm_MESSAGE")!!.startsWith("every sunday"))
    }
}
