/*
 * Defines a Room entity kept in the "replys" table, one row per reply rule. Each row holds the
 * reply text, its type, room, nickname and word fields, an on/off flag and a creation time.
 */
package me.hello.chatbot.persistence.reply

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Each row gets a random UUID string as its primary key unless one is passed in, and wordequals
 * defaults to empty. Only isOn and createTime are var, so a loaded row can have just those changed
 * in place.
 */
@Entity(tableName = "replys")
data class Reply(
        @PrimaryKey @ColumnInfo(name = "replyid") val id: String = UUID.randomUUID().toString(),
        val type: String,
        val roomname : String,
        @ColumnInfo(name = "nicknamecontain") val nickNameContain: String,
        val wordcontain : String,
        val wordequals: String = "",
        val replytext : String,
        @ColumnInfo(name = "ison") var isOn: Boolean,
        @ColumnInfo(name = "createtime") var createTime: Long
) {
    // roomname and wordequals are left out of the text form
    override fun toString(): String {
        return "Reply(id='$id', type='$type', nickNameContain='$nickNameContain', wordcontain='$wordcontain', replytext='$replytext', isOn=$isOn, createTime=$createTime)"
    }
}
