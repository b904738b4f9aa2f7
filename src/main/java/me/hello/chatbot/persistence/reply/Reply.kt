package me.hello.chatbot.persistence.reply

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Each new Reply gets a random UUID string as its primary key unless an id is passed in.
 */
@Entity(tableName = "reply")
data class Reply(
        @PrimaryKey val id: String = UUID.randomUUID().toString(),
        val type: String,
        val roomname : String,
        val nickNameContain: String,
        val wordcontain : String,
        val wordequals: String = "",
        val replytext : String,
        var isOn: Boolean,
        var createTime: Long
) {
    // roomname and wordequals are left out of the text form
    override fun toString(): String {
        return "Reply(id='$id', type='$type', nickNameContain='$nickNameContain', wordcontain='$wordcontain', replytext='$replytext', isOn=$isOn, createTime=$createTime)"
    }
}
