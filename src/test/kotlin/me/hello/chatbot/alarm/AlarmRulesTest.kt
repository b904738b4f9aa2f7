/*
 * Checks the alarm time rules. These cover how the next ring date is chosen, how DateUtils counts
 * time to a repeating alarm, and how PremiumAlarm parses English, Korean and Japanese sentences.
 * They also check that a speak alarm saved in AlarmDetailsActivity carries the parsed time in its
 * result bundle. Expected values are computed from the current clock and date, not fixed ones.
 */
package me.hello.chatbot.alarm

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import java.util.Locale
import me.hello.chatbot.R
import me.hello.chatbot.alarm.data.PremiumAlarm
import me.hello.chatbot.alarm.util.DateUtils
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
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class AlarmRulesTest {
    @Test
    fun nextRingIsOnARepeatDayOrElseTodayOrTomorrow() {
        val now = LocalDateTime.now()
        // Repeat day 7 is Sunday, the same numbering as DayOfWeek.value, so the ring must fall on
        // the coming Sunday within seven days.
        val sunday = ConstantsAndStatics.getAlarmDateTime(now.toLocalDate(), LocalTime.of(7, 0), true, arrayListOf(7))
        assertEquals(DayOfWeek.SUNDAY, sunday.dayOfWeek)
        assertTrue(sunday.isAfter(now) && sunday.isBefore(now.plusDays(7)))
        // A non-repeating alarm with a start date long past, set to the current minute, is already
        // due, so it must move to tomorrow.
        val passed = ConstantsAndStatics.getAlarmDateTime(LocalDate.of(2020, 1, 1), now.toLocalTime().withSecond(0).withNano(0), false, null)
        assertEquals(now.toLocalDate().plusDays(1), passed.toLocalDate())
    }

    @Test
    fun repeatingAlarmPastTodayCountsToItsNextListedDay() {
        // today % 7 + 1 is tomorrow in 1..7; for example, Sunday 7 gives 1, Monday.
        val today = LocalDate.now().dayOfWeek.value
        // midnight has passed today; tomorrow is listed too
        val (hours, _) = DateUtils.timeDifference(LocalTime.MIDNIGHT, arrayListOf(today, today % 7 + 1), null, true)
        // Today's midnight has passed, so the count must reach tomorrow's midnight, under 24 hours
        // away, and not a week on.
        assertTrue(hours < 24)
    }

    @Test
    fun spokenSentencesSetTheirDayAndClockTime() {
        val today = LocalDate.now()
        fun at(parsed: PremiumAlarm.ParsedItem) =
            Instant.ofEpochMilli(parsed.calendar.timeInMillis).atZone(ZoneId.systemDefault()).toLocalDateTime()
        // A time with no day resolves to today if it is still ahead, and otherwise to tomorrow.
        fun next(hour: Int, minute: Int) =
            LocalTime.of(hour, minute).let { if (LocalTime.now().isBefore(it)) today.atTime(it) else today.plusDays(1).atTime(it) }
        assertEquals(next(7, 0), at(PremiumAlarm.parseTimeEn("Set an alarm at 7 am")))
        assertEquals(next(19, 30), at(PremiumAlarm.parseTimeEn("Wake me up at 7:30 pm")))
        // 12 with pm must stay 12:30, not become 0:30; the Korean sentence below expects the same.
        assertEquals(next(12, 30), at(PremiumAlarm.parseTimeEn("Set an alarm at 12 hour 30 minutes pm")))
        assertEquals(next(12, 30), at(PremiumAlarm.parseTimeKr("오후 12시 30분에 알람 설정해줘.")))
        assertEquals(next(14, 0), at(PremiumAlarm.parseTimeKr("낮 2시에 알람 설정해줘.")))
        // The day word in this sentence puts the date two days on, at 07:00.
        assertEquals(today.plusDays(2).atTime(7, 0), at(PremiumAlarm.parseTimeKr("모레 아침 7시에 알람 설정해줘.")))
        // today's weekday at an hour already past is a week on
        val todayName = today.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.KOREAN)
        // Today's weekday at hour 0 has already passed, so the parse must give the same weekday
        // next week at midnight.
        assertEquals(today.plusDays(7).atStartOfDay(), at(PremiumAlarm.parseTimeKr("$todayName 0시에 알람 맞춰줘.")))
        val nextMonday = at(PremiumAlarm.parseTimeKr("다음주 월요일 오전 6시 20분에 알람 설정해줘."))
        assertEquals(DayOfWeek.MONDAY, nextMonday.dayOfWeek)
        // "Next week's Monday" must land 1 to 8 days ahead, depending on today's weekday.
        assertTrue(ChronoUnit.DAYS.between(today, nextMonday.toLocalDate()) in 1..8)
        // Only the confirmation text of the Japanese parse is checked.
        assertTrue(PremiumAlarm.parseTimeJp("午後3時20分にアラームを設定してください。").text.endsWith("この時間にアラームをセットします。"))
    }

    /** A speak-alarm editor with "약 먹기" in its message field, [apply] given the sentence, saved. */
    private fun speakAlarm(apply: AlarmDetailsActivity.() -> Unit): Bundle {
        val app: Application = RuntimeEnvironment.getApplication()
        // The speak kind makes the editor offer the sentence field and the speech button used by
        // the tests below.
        val editor = Robolectric.buildActivity(AlarmDetailsActivity::class.java,
            Intent(app, AlarmDetailsActivity::class.java).putExtra("me.hello.chatbot.alarm.ALARM_KIND", "speak")).setup().get()
        editor.findViewById<EditText>(R.id.messageEditText).setText("약 먹기")
        editor.apply()
        editor.findViewById<View>(R.id.saveTextView).performClick()
        // Saving must end with RESULT_OK before the bundle is read.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val details = shadowOf(editor).resultIntent.getBundleExtra("me.hello.chatbot.alarm_DETAILS_BUNDLE")!!
        // the parser's confirmation is shown, the message stays as the field had it
        assertEquals("약 먹기", details.getString("me.hello.chatbot.alarm_MESSAGE"))
        return details
    }

    @Test
    fun speakAlarmTakesTimeAndRepeatDaysFromTheSentence() {
        val details = speakAlarm {
            // Expected parse: repeat day 7 from "every sunday", and 7:00 from "7 hour am".
            findViewById<EditText>(R.id.speakEditText).setText("Set an alarm every sunday at 7 hour am")
            findViewById<View>(R.id.speakApplyButton).performClick()
        }
        // The confirmation toast must start with the repeat phrase it recognized.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("every sunday"))
        assertEquals(7, details.getInt("me.hello.chatbot.alarm_HOUR"))
        assertEquals(0, details.getInt("me.hello.chatbot.alarm_MINUTES"))
        assertEquals(arrayListOf(7), details.getIntegerArrayList("me.hello.chatbot.REPEAT_DAYS"))
    }

    @Test
    @Config(qualifiers = "ko")
    fun spokenKoreanSentenceSetsTomorrowsTime() {
        val details = speakAlarm {
            // The speak button starts a recognizer for result. The test returns the recognized
            // sentence through EXTRA_RESULTS, as a recognizer would.
            findViewById<View>(R.id.speakButton).performClick()
            val request = shadowOf(this).nextStartedActivityForResult
            shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("내일 아침 6시 20분에 알람 설정해줘.")))
        }
        val tomorrow = LocalDate.now().plusDays(1)
        // Day, month and year are checked as well, so the date must be tomorrow's even across a
        // month or year end.
        assertEquals(listOf(6, 20, tomorrow.dayOfMonth, tomorrow.monthValue, tomorrow.year),
            listOf("_HOUR", "_MINUTES", "_DAY", "_MONTH", "_YEAR").map { details.getInt("me.hello.chatbot.alarm$it") })
    }
}
