/*
 * A Room table row holding one alarm's time, date, snooze, repeat, volume, tone, message and game
 * settings, keyed by an ID that Room generates on insert. getAlarmDetailsInABundle copies every
 * setting into a Bundle under fixed string keys. Any code that reads that Bundle must use exactly
 * the same keys.
 */
package me.hello.chatbot.alarm.db

import android.net.Uri
import android.os.Bundle
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "alarm_entity")
class AlarmEntity(
        var alarmHour: Int,
        var alarmMinutes: Int,
        var isAlarmOn: Boolean,
        var isSnoozeOn: Boolean,
        var snoozeTimeInMinutes: Int,
        var snoozeFrequency: Int,
        var alarmVolume: Int,
        var isRepeatOn: Boolean,
        var alarmType: Int,
        var alarmDay: Int,
        var alarmMonth: Int,
        var alarmYear: Int,
        var alarmTone: Uri?,
        var alarmMessage: String?,
        var hasUserChosenDate: Boolean,
        var alarmGame: String? = "",
        var typingMessage: String? = "",
) {
    @PrimaryKey(autoGenerate = true)
    @JvmField
    var alarmID = 0

    fun getAlarmDetailsInABundle(): Bundle {
        val bundle = Bundle().apply {
            putInt("me.hello.chatbot.alarm.OLD_ALARM_ID", this@AlarmEntity.alarmID)
            putBoolean("me.hello.chatbot.alarm.IS_ALARM_ON", isAlarmOn)
            // Key prefixes differ between "alarm." and "alarm_", so readers must copy each key
            // exactly as written here.
            putInt("me.hello.chatbot.alarm_HOUR", alarmHour)
            putInt("me.hello.chatbot.alarm_MINUTES", alarmMinutes)
            putInt("me.hello.chatbot.alarm_DAY", alarmDay)
            putInt("me.hello.chatbot.alarm_MONTH", alarmMonth)
            putInt("me.hello.chatbot.alarm_YEAR", alarmYear)
            putInt("me.hello.chatbot.alarm_TYPE", alarmType)
            putBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON", isSnoozeOn)
            putBoolean("me.hello.chatbot.alarm.IS_REPEAT_ON", isRepeatOn)
            putInt("me.hello.chatbot.alarm_VOLUME", alarmVolume)
            putInt("me.hello.chatbot.alarm.SNOOZE_TIME_IN_MINS", snoozeTimeInMinutes)
            putInt("me.hello.chatbot.alarm.SNOOZE_FREQUENCY", snoozeFrequency)
            // A null tone or message is stored as null under its key rather than being left out of
            // the Bundle.
            putParcelable("me.hello.chatbot.alarm_TONE_URI", this@AlarmEntity.alarmTone)
            putString("me.hello.chatbot.alarm_MESSAGE", this@AlarmEntity.alarmMessage)
            putString("me.hello.chatbot.alarm_GAME", alarmGame)
            putString("me.hello.chatbot.alarm_GAME_TYPING_MESSAGE", typingMessage)
            putBoolean("me.hello.chatbot.alarm.HAS_USER_CHOSEN_DATE", this@AlarmEntity.hasUserChosenDate)
        }
        return bundle
    }

    override fun toString(): String {
        // This is a hand-written toString because this is a plain class, not a data class.
        // typingMessage is not included in the output.
        return "AlarmEntity(alarmHour=$alarmHour, alarmMinutes=$alarmMinutes, isAlarmOn=$isAlarmOn, isSnoozeOn=$isSnoozeOn, snoozeTimeInMinutes=$snoozeTimeInMinutes, snoozeFrequency=$snoozeFrequency, alarmVolume=$alarmVolume, isRepeatOn=$isRepeatOn, alarmType=$alarmType, alarmDay=$alarmDay, alarmMonth=$alarmMonth, alarmYear=$alarmYear, alarmTone=$alarmTone, alarmMessage=$alarmMessage, hasUserChosenDate=$hasUserChosenDate, alarmGame=$alarmGame, alarmID=$alarmID)"
    }

}
