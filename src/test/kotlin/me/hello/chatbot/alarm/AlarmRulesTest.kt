package me.hello.chatbot.alarm

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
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

    /** A speak-alarm editor with "약 먹기" in its message field, [apply] given the sentence, saved. */
    private fun speakAlarm(apply: AlarmDetailsActivity.() -> Unit): Bundle {
        val app: Application = RuntimeEnvironment.getApplication()
        val editor = Robolectric.buildActivity(AlarmDetailsActivity::class.java,
            Intent(app, AlarmDetailsActivity::class.java).putExtra("me.hello.chatbot.alarm.ALARM_KIND", "speak")).setup().get()
        editor.findViewById<EditText>(R.id.messageEditText).setText("약 먹기")
        editor.apply()
        editor.findViewById<View>(R.id.saveTextView).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val details = shadowOf(editor).resultIntent.getBundleExtra("me.hello.chatbot.alarm_DETAILS_BUNDLE")!!
        // the parser's confirmation is shown, the message stays as the field had it
        assertEquals("약 먹기", details.getString("me.hello.chatbot.alarm_MESSAGE"))
        return details
    }

    @Test
    fun speakAlarmTakesTimeAndRepeatDaysFromTheSentence() {
        val details = speakAlarm {
            findViewById<EditText>(R.id.speakEditText).setText("Set an alarm every sunday at 7 hour am")
            findViewById<View>(R.id.speakApplyButton).performClick()
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("every sunday"))
        assertEquals(7, details.getInt("me.hello.chatbot.alarm_HOUR"))
        assertEquals(0, details.getInt("me.hello.chatbot.alarm_MINUTES"))
        assertEquals(arrayListOf(7), details.getIntegerArrayList("me.hello.chatbot.REPEAT_DAYS"))
    }

    @Test
    @Config(qualifiers = "ko")
    fun spokenKoreanSentenceSetsTomorrowsTime() {
        val details = speakAlarm {
            findViewById<View>(R.id.speakButton).performClick()
            val request = shadowOf(this).nextStartedActivityForResult
            shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("내일 아침 6시 20분에 알람 설정해줘.")))
        }
        val tomorrow = LocalDate.now().plusDays(1)
        assertEquals(listOf(6, 20, tomorrow.dayOfMonth, tomorrow.monthValue, tomorrow.year),
            listOf("_HOUR", "_MINUTES", "_DAY", "_MONTH", "_YEAR").map { details.getInt("me.hello.chatbot.alarm$it") })
    }
}
