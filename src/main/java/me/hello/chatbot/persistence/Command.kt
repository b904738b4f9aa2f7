package me.hello.chatbot.persistence

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * senderNames and roomNames are lists, which SQLite cannot store directly. CommandsDatabase
 * registers DataConverter to convert them.
 */
@Entity(tableName = "commands")
data class Command(
    @PrimaryKey @ColumnInfo(name = "id") val id: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "receiveMessageType") val receiveMessageType:Int,
    @ColumnInfo(name = "replyTargetType") val replyTargetType:Int,
    @ColumnInfo(name = "platformType") val platformType:Int,
    @ColumnInfo(name = "senderNames") val senderNames:List<String>,
    @ColumnInfo(name = "roomNames") val roomNames:List<String>,
    @ColumnInfo(name = "receiveText") val receiveText:String,
    @ColumnInfo(name = "replyText") val replyText:String,
    @ColumnInfo(name = "isContainSender") val isContainSender:Boolean,
    @ColumnInfo(name = "isOn") var isOn:Boolean,
    @ColumnInfo(name = "createTime") var createTime:Long
)
