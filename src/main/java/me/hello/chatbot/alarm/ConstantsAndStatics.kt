/*
 * Schedules alarms and keeps them scheduled. getAlarmDateTime picks the next ring time, and
 * setExactAlarm gives it to AlarmManager with the details bundle so AlarmBroadcastReceiver
 * receives it then. killServices stops the ring and snooze services when they belong to a given
 * alarm id. A unique periodic WorkManager job runs RescheduleAlarmsWorker, which reads every
 * switched-on alarm from AlarmDatabase and schedules it again through the same two methods. The
 * bundle keys here are literals that must equal those used by AlarmEntity and
 * AlarmDetailsActivity.
 */
package me.hello.chatbot.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import me.hello.chatbot.alarm.db.AlarmDatabase
import me.hello.chatbot.alarm.service.RingAlarmService
import me.hello.chatbot.alarm.service.SnoozeAlarmService
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

object ConstantsAndStatics {
    private const val RESCHEDULE_WORK = "me.hello.chatbot.alarm.RESCHEDULE_ALARMS"

    /** Theme setting 0 = light, 1 = dark, 2 = battery saver, 3 = the system's. */
    fun getTheme(theme: Int): Int = when (theme) {
        0 -> AppCompatDelegate.MODE_NIGHT_NO
        1 -> AppCompatDelegate.MODE_NIGHT_YES
        2 -> AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    /**
     * The next time an alarm rings: a repeating one on the first of its days (ISO, 1 = Monday to
     * 7 = Sunday) still ahead, any other one at its date, or today or tomorrow once that has passed.
     */
    fun getAlarmDateTime(alarmDate: LocalDate, alarmTime: LocalTime, isRepeatOn: Boolean, repeatDays: ArrayList<Int>?): LocalDateTime {
        // Seconds and nanos are cleared so a time equal to the current minute counts as passed,
        // not as ahead.
        val now = LocalDateTime.now().withSecond(0).withNano(0)
        var alarmDateTime = LocalDateTime.of(alarmDate, alarmTime)
        if (isRepeatOn && !repeatDays.isNullOrEmpty()) {
            // For a repeating alarm, the stored date is ignored and the search starts from today.
            alarmDateTime = LocalDateTime.of(now.toLocalDate(), alarmTime)
            // Eight tries cover today plus the next seven days. For example, on Wednesday at 10:00
            // an alarm at 09:00 for Monday (1) skips Wednesday because the time has passed, then
            // steps Thursday through Sunday and stops on Monday at 09:00. An alarm only on
            // Wednesday stops on the next Wednesday.
            for (day in 0..7) {
                if (alarmDateTime.isAfter(now) && alarmDateTime.dayOfWeek.value in repeatDays) break
                alarmDateTime = alarmDateTime.plusDays(1)
            }
        } else if (!alarmDateTime.isAfter(now)) {
            alarmDateTime = LocalDateTime.of(now.toLocalDate(), alarmTime)
            if (!alarmDateTime.isAfter(now)) alarmDateTime = alarmDateTime.plusDays(1)
        }
        return alarmDateTime
    }

    /** Sets the alarm clock that delivers alarmDetails to AlarmBroadcastReceiver at dateTime. */
    fun setExactAlarm(context: Context, alarmDetails: Bundle, dateTime: LocalDateTime) {
        val intent = Intent(context.applicationContext, AlarmBroadcastReceiver::class.java)
            .setAction("me.hello.chatbot.alarm.DELIVER_ALARM")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("me.hello.chatbot.alarm_DETAILS_BUNDLE", alarmDetails)
        // The request code is the alarm's id, read with a default of 0 when the key is absent.
        // This keeps a separate pending intent for each alarm id.
        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext, alarmDetails.getInt("me.hello.chatbot.alarm.OLD_ALARM_ID"),
            intent, PendingIntent.FLAG_IMMUTABLE
        )
        // toEpochSecond drops any fraction of a second, so the alarm is set for the exact start of
        // its minute in the device's current zone.
        val epochMillis = ZonedDateTime.of(dateTime.withSecond(0), ZoneId.systemDefault()).toEpochSecond() * 1000
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(epochMillis, pendingIntent), pendingIntent)
    }

    /** Stops the ring and snooze services when they serve the alarm with this id. */
    fun killServices(context: Context, alarmId: Int) {
        // Returns early when neither service runs. Otherwise it reads the ringing alarm that
        // RingAlarmService saved and acts only when its id matches.
        if (!RingAlarmService.isThisServiceRunning && !SnoozeAlarmService.isThisServiceRunning) return
        val ringingAlarm = RingAlarmService.retrieveDataFromSharedPreferencesAsBundle(context)
        if (ringingAlarm.getInt("me.hello.chatbot.alarm.OLD_ALARM_ID") != alarmId) return
        context.stopService(Intent(context, RingAlarmService::class.java))
        context.stopService(Intent(context, SnoozeAlarmService::class.java))
    }

    /** From 15 minutes on, every 15 minutes sets again the alarms that are switched on (the system drops them on a reboot). */
    fun schedulePeriodicWork(context: Context) {
        // KEEP leaves an already queued job with this name untouched, so calling this again does
        // not restart the 15-minute wait.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            RESCHEDULE_WORK, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(RescheduleAlarmsWorker::class.java, 15, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.MINUTES).build()
        )
    }

    fun cancelScheduledPeriodicWork(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(RESCHEDULE_WORK)
    }

    class RescheduleAlarmsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From Android 12 on, exact alarms need the app's exact-alarm permission. Without it
            // the worker schedules nothing but still reports success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) return Result.success()
            val alarmDAO = AlarmDatabase.getInstance(applicationContext).alarmDAO()
            for (alarm in alarmDAO.getAlarms().filter { it.isAlarmOn }) {
                // A null result from the DAO becomes an empty list. The list is put under the same
                // key that AlarmDetailsActivity uses for repeat days.
                val repeatDays = ArrayList(alarmDAO.getAlarmRepeatDays(alarm.alarmID) ?: listOf())
                val details = alarm.getAlarmDetailsInABundle()
                details.putIntegerArrayList("me.hello.chatbot.REPEAT_DAYS", repeatDays)
                setExactAlarm(applicationContext, details, getAlarmDateTime(
                    LocalDate.of(alarm.alarmYear, alarm.alarmMonth, alarm.alarmDay),
                    LocalTime.of(alarm.alarmHour, alarm.alarmMinutes), alarm.isRepeatOn, repeatDays
                ))
            }
            return Result.success()
        }
    }
}
