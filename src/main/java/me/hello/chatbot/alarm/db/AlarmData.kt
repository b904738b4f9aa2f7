package me.hello.chatbot.alarm.db

import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * One row of the alarm list. alarmDateTime is the next time the alarm rings; repeatDays are ISO
 * days of the week (1 = Monday to 7 = Sunday).
 */
class AlarmData(
    val isSwitchedOn: Boolean,
    val alarmTime: LocalTime,
    val alarmDateTime: LocalDateTime?,
    val isRepeatOn: Boolean,
    val repeatDays: ArrayList<Int>?
)
