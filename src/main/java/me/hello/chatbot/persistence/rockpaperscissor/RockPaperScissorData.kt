/*
 * Defines a Room entity in the "rockpaperscisser" table that keeps one user's rock-paper-scissors
 * totals, wins and losses.
 */
package me.hello.chatbot.persistence.rockpaperscissor

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The id defaults to a random UUID. The counters start at zero and are var so they can be raised
 * in place, while user has no default and must be given.
 */
@Entity(tableName = "rockpaperscisser")
data class RockPaperScissorData(
        @PrimaryKey @ColumnInfo(name = "rockpaperscisserid") val id: String = UUID.randomUUID().toString(),
        var total: Long = 0,
        var win: Long = 0,
        var loose: Long =0,
        val user: String
) {
    override fun toString(): String {
        return "RockPaperScissorData(id='$id', total=$total, win='$win', loose='$loose', user='$user')"
    }
}
