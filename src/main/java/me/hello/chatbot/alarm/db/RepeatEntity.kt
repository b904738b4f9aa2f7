/*
 * One row per alarm and repeat day; the composite key rejects duplicate pairs.
 */
package me.hello.chatbot.alarm.db

import androidx.room.Entity

@Entity(tableName = "repeat_entity", primaryKeys = ["alarmID", "repeatDay"])
class RepeatEntity(
        var alarmID: Int,
        var repeatDay: Int
)
