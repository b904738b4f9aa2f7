/*
 * Room entity for the quiz table, one object per row, holding text columns, an on/off flag and a
 * creation time that the DAO sorts by, newest first.
 */
package me.hello.chatbot.persistence

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Every property has a default, so Quiz() alone is valid; only id is immutable, and it gets a
 * fresh random UUID string for each new instance.
 */
@Entity(tableName = "quiz")
data class Quiz(
        @PrimaryKey
        @ColumnInfo(name = "id")
        val id: String = UUID.randomUUID().toString(),

        @ColumnInfo(name = "number")
        var number: String = "",

        @ColumnInfo(name = "examiner")
        var examiner: String = "",

        @ColumnInfo(name = "examsign")
        var examsign: String = "",

        @ColumnInfo(name = "quiz")
        var quiz: String = "",

        @ColumnInfo(name = "answer")
        var answer: String = "",

        @ColumnInfo(name = "okmessage")
        var okmessage: String = "",

        @ColumnInfo(name = "failmessage")
        var failmessage: String = "",

        @ColumnInfo(name = "okperson")
        var okperson: String = "",

        @ColumnInfo(name = "isOn")
        var isOn: Boolean = true,

        @ColumnInfo(name = "createTime")
        var createTime: Long = 0
)
