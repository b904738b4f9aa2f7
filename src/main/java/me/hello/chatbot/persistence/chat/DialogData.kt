/*
 * Room entity for the dialogs table, keyed by dialogname, with createTime and userCount stored
 * under the lowercase column names createtime and usercount.
 */
package me.hello.chatbot.persistence.chat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dialogs")
data class DialogData(
    @PrimaryKey val dialogname: String,
    var images: String,
    var lastmessage: String,
    var unreadcount: Long = 0,
    @ColumnInfo(name = "createtime") var createTime: Long = 0,
    @ColumnInfo(name = "usercount") var userCount: Long = 0
) {
    override fun toString(): String {
        // The text quotes dialogname and lastmessage but not images, and leaves out userCount.
        return "DialogData(dialogname='$dialogname', images=$images, lastmessage='$lastmessage', unreadcount=$unreadcount, createTime=$createTime)"
    }
}
