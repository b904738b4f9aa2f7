/*
 * Room entity for one chat message in the chattings table. The id defaults to a fresh random UUID,
 * so each instance is a new row unless an id is passed. A createTime left at 0 sorts before real
 * timestamps.
 */
package me.hello.chatbot.persistence

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "chattings")
data class ChattingData(
    @PrimaryKey @ColumnInfo(name = "chattingid") val id: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "name") val name:String,
    @ColumnInfo(name = "room") val room: String,
    @ColumnInfo(name = "text") val text: String,
    @ColumnInfo(name = "icon") var icon: String="",
    @ColumnInfo(name = "image") var image: String="",
    @ColumnInfo(name = "createtime") var createTime:Long=0
) {
    override fun toString(): String {
        return "ChattingData(id='$id', name='$name', room='$room', text='$text', icon='$icon', image='$image', createTime=$createTime)"
    }
}
