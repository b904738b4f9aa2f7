/*
 * Room access to the alarm table and its repeat-day table. Most queries find an alarm by its hour
 * and minute rather than its id. Repeat days are separate rows linked by alarmID, one ISO day
 * number per row.
 */
package me.hello.chatbot.alarm.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AlarmDAO {
    /**
     * Returns the new row's id.
     */
    @Insert
    fun addAlarm(alarmEntity: AlarmEntity): Long

    @Insert
    fun insertRepeatDays(repeatEntities: List<RepeatEntity>)

    @Query("SELECT * FROM alarm_entity WHERE alarmHour = :hour AND alarmMinutes = :minute")
    fun getAlarmDetails(hour: Int, minute: Int): List<AlarmEntity>?

    @Query("SELECT repeatDay FROM repeat_entity WHERE alarmID = :alarmID ORDER BY repeatDay")
    fun getAlarmRepeatDays(alarmID: Int): List<Int>?

    @Query("SELECT alarmID FROM alarm_entity WHERE alarmHour = :hour AND alarmMinutes = :minute")
    fun getAlarmId(hour: Int, minute: Int): Int?

    @Query("SELECT COUNT(*) FROM alarm_entity")
    fun getNumberOfAlarms(): Int

    /**
     * Sorted by time of day, not by next ring.
     */
    @Query("SELECT * FROM alarm_entity ORDER BY alarmHour, alarmMinutes")
    fun getAlarms(): List<AlarmEntity>

    /**
     * newState is written as the number given, 1 or 0.
     */
    @Query("UPDATE alarm_entity SET isAlarmOn = :newState WHERE alarmHour = :hour AND alarmMinutes = :minute")
    fun toggleAlarm(hour: Int, minute: Int, newState: Int)

    /**
     * The repeat rows are found through the alarm's time, so this must run before deleteAlarm.
     * Once the alarm row is gone, its repeat rows can no longer be matched.
     */
    @Query("DELETE FROM repeat_entity WHERE alarmID IN (SELECT alarmID FROM alarm_entity WHERE alarmHour = :hour AND alarmMinutes = :minute)")
    fun deleteRepeatDays(hour: Int, minute: Int)

    @Query("DELETE FROM alarm_entity WHERE alarmHour = :hour AND alarmMinutes = :minute")
    fun deleteAlarm(hour: Int, minute: Int)
}
