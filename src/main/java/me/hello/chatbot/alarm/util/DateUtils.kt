/*
 * Computes time left until an alarm fires and formats minutes and dates as text.
 * timeDifference(AlarmData) passes the alarm's fields to the four-argument overload, which returns
 * (hours, minutes) and clamps negative results to (0, 0). The Long version folds that pair back
 * into total minutes. Repeating alarms add whole days as hours to reach the next listed weekday,
 * using ISO numbers 1 (Monday) to 7 (Sunday). One-off alarms add calendar days up to
 * alarmDateTime.
 */
package me.hello.chatbot.alarm.util

import android.content.Context
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import me.hello.chatbot.R
import me.hello.chatbot.alarm.db.AlarmData
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.ChronoUnit

object DateUtils {

    /**
     * String.format rounds half up to a whole number, so 12.5f gives "13m".
     */
    fun convertMinFormat(min: Float): String {
        return "${String.format("%.0f", min)}m"
    }

    fun timeDifference(data: AlarmData): Long {
        val difTime = timeDifference(
            data.alarmTime,
            data.repeatDays,
            data.alarmDateTime,
            data.isRepeatOn
        )

        // For example, (2, 15) becomes 135 minutes.
        return difTime.first * 60 + difTime.second
    }

    fun timeDifference(
        targetTime: LocalTime,
        repeatDays: ArrayList<Int>?,
        alarmDateTime: LocalDateTime?,
        isRepeatOn: Boolean
    ): Pair<Long, Long> {

        val localDateTime = LocalDateTime.now()
        val localTime = LocalTime.now()
        // True when today's clock time is already past the target time.
        val after = localTime.isAfter(targetTime)
        if (!isRepeatOn && alarmDateTime != null) {
            val daysDifference = daysBetween(localDateTime, alarmDateTime)
            val after = targetTime.isAfter(localTime)
            val toMinutes =
                if (after || daysDifference >= 1) {
                    val hourMinutes = (targetTime.hour - localTime.hour + 24*daysDifference) * 60.toLong()
                    val minuteDifference = (targetTime.minute- localTime.minute).toLong()

                    hourMinutes + minuteDifference
                } else 0L
            // Division truncates toward zero, so -75 minutes gives hours -1 and minutes -15. The
            // check below then returns (0, 0).
            val hours = toMinutes / 60
            val minutes = toMinutes % 60
            Log.e("test", "targetTime : $targetTime, after : $after, toMinutes : $toMinutes, hours : $hours minutes : $minutes, daysDifference: $daysDifference")

            if (hours * 60 + minutes < 0L) {
                return (0L to 0L)
            }

            return Pair(hours, minutes)
        } else {
            // Stays 0 without repeat days, so a time that has already passed gives a negative
            // count, which is clamped to (0, 0).
            var additionalHour = 0
            if (!repeatDays.isNullOrEmpty()) {

                val dayOfWeek = LocalDateTime.now().dayOfWeek.value
                // toMutableList copies the list, so the sort inside findNextNumber leaves
                // repeatDays unchanged.
                val nextRepeatDay = findNextNumber(repeatDays.toMutableList())
                Log.e(
                    "test",
                    "repeat : $repeatDays, dayOfWeek : $dayOfWeek findNextNumber : $nextRepeatDay"
                )
                if (nextRepeatDay == dayOfWeek) {
                    // For example, on Wednesday (3) with days [3, 5], the first offset that lands
                    // on a listed day is 2, which gives 48 hours. With only [3], the offset is 7,
                    // which gives 168 hours.
                    if (after) {
                        // Today's time has passed: the next listed day, a week on if only today is listed.
                        additionalHour = 24 * (1..7).first { (dayOfWeek + it - 1) % 7 + 1 in repeatDays }
                    }
                } else {
                    val daysUntilNextRepeatDay = nextRepeatDay - dayOfWeek
                    // A negative result means findNextNumber wrapped to next week. For example,
                    // Saturday (6) with [2] gives 2 + 7 - 6 = 3 days, which is 72 hours.
                    additionalHour = if (daysUntilNextRepeatDay < 0) {
                        val current = nextRepeatDay + 7 - dayOfWeek
                        current * 24
                    } else {
                        daysUntilNextRepeatDay * 24
                    }
                }
            }

            // For example, Saturday at 20:00 with a target of 07:30 and 72 hours: -780 + 30 + 4320
            // = 3570 minutes, which is 59 h 30 m.
            val toMinutes = if (after) {
                ((targetTime.hour - localTime.hour) * 60) + (targetTime.minute - localTime.minute) + (additionalHour * 60)
            } else {
                ((targetTime.hour - localTime.hour) * 60) + (targetTime.minute - localTime.minute) + (additionalHour * 60)
            }.toLong()
            val hours = toMinutes / 60
            val minutes = toMinutes % 60
            Log.e("test", "real :  $after, $toMinutes, hours : $hours minutes : $minutes, additionalHour: $additionalHour")
            if (hours*60 + minutes < 0L) {
                return (0L to 0L)
            }
            return Pair(hours, minutes)
        }
    }

    /**
     * Time of day is dropped, so only date boundaries count: 23:50 to 00:10 the next day is 1. An
     * earlier end gives a negative result.
     */
    fun daysBetween(startDateTime: LocalDateTime, endDateTime: LocalDateTime): Int {
        val startDate = startDateTime.toLocalDate()
        val endDate = endDateTime.toLocalDate()
        return ChronoUnit.DAYS.between(startDate, endDate).toInt()
    }

    /**
     * Sorts the list it is given in place. Returns the first day on or after today, or the
     * smallest day when all of them fall earlier. On Thursday (4), [1, 6] gives 6 and [1, 2] gives
     * 1. An empty list throws.
     */
    fun findNextNumber(days: MutableList<Int>): Int {

        val dayOfWeek = LocalDateTime.now().dayOfWeek.value
        days.sort()
        for (day in days) {
            if (day >= dayOfWeek) {
                return day
            }
        }

        return days.first()
    }

    /**
     * Returns a listed day number when one falls on or after today. Otherwise it returns the gap
     * from today back to the smallest day, so Saturday (6) with [2, 3] gives 4.
     */
    fun diffWithNextNumber(days: MutableList<Int>): Int {
        val dayOfWeek = LocalDateTime.now().dayOfWeek.value
        days.sort()
        for (day in days) {
            if (day >= dayOfWeek) {
                return day
            }
        }

        return abs(dayOfWeek - days.first())
    }

    /**
     * Both parts are truncated, so 135.5 gives "2h 15m". A whole-hour input such as 120 gives "2h
     * " with a trailing space.
     */
    fun covertMin2HHmm(mmin: Float): String {
        val hour = mmin / 60
        val min = mmin % 60

        if (min < 1) {
            return "${hour.toInt()}h "
        }

        return "${hour.toInt()}h ${min.toInt()}m"
    }

    /**
     * Same split as above, but the units come from string resources.
     */
    fun covertMin2HHmm(context: Context, mmin: Float): String {
        val hour = mmin / 60
        val min = mmin % 60

        if (min < 1) {
            return "${hour.toInt()}${context.getString(R.string.hour_text)}"
        }

        return "${hour.toInt()}${context.getString(R.string.hour_text)} ${min.toInt()}${context.getString(R.string.min_text)}"
    }

    fun convertTimeMillisToDateStringWithLineBreak(timeMillis: Long, locale: Locale): String {
        val date = Date(timeMillis)

        // Locales are compared with equals, so Locale.KOREAN, which has no country, falls through
        // to dd/MM.
        val dateFormatPattern = if (locale == Locale.US) {
            "E\ndd/MM"
        } else if (locale == Locale.JAPAN || locale == Locale.KOREA) {
            "E\nMM-dd"
        } else {
            "E\ndd/MM"
        }

        val dateFormat = SimpleDateFormat(dateFormatPattern, locale)
        return dateFormat.format(date)
    }

    // TimeMillis to formatted string
    fun convertTimeMillisToDateString(timeMillis: Long, locale: Locale): String {
        val date = Date(timeMillis)

        val dateFormatPattern = if (locale == Locale.US) {
            "EEEE dd/MM"
        } else if (locale == Locale.JAPAN || locale == Locale.KOREA) {
            "EEEE MM-dd"
        } else {
            "EEEE dd/MM"
        }

        val dateFormat = SimpleDateFormat(dateFormatPattern, locale)
        return dateFormat.format(date)
    }
}
