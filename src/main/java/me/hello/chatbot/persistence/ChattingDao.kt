/*
 * Declares the Room queries for ChattingDatabase's tables: chat messages, per-room replies, dialog
 * summaries, rock-paper-scissors scores and daily real-estate rows. Room generates the
 * implementation, and ChattingDatabase.chattingDao() hands it out. Every method except getAllRooms
 * runs synchronously, and the builder does not allow main-thread queries, so callers must call
 * them off the main thread. Inserts differ in conflict handling: IGNORE keeps the stored row,
 * while REPLACE overwrites it by primary key.
 */
package me.hello.chatbot.persistence

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import me.hello.chatbot.persistence.chat.DialogData
import me.hello.chatbot.persistence.reply.Reply
import me.hello.chatbot.persistence.rockpaperscissor.RockPaperScissorData
import me.hello.chatbot.realestate.TodayDanjiItem

//C = create or Insert  R=Retrieve U=Update D=Delete or ( Destroy )
@Dao
interface ChattingDao {

    /**
     * Whole history across all rooms, oldest first.
     */
    @Query("SELECT * FROM chattings ORDER BY createTime ASC")
    fun getAllChattings(): List<ChattingData>


    /**
     * Matches updateDate as an exact string, so the argument must use the same format the rows
     * were saved with.
     */
    @Query("SELECT * FROM realestate WHERE updateDate = :date")
    fun getRealEstates(date: String): List<TodayDanjiItem>

    /**
     * Rows whose primary key already exists are skipped, so inserting the same day's list again
     * adds only the new items.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE )
    fun insertAllRealEstate(danjis:List<TodayDanjiItem>)


    /**
     * Highest win count first.
     */
    @Query("SELECT * FROM rockpaperscisser ORDER BY win DESC")
    fun getRockpaperscisser():List<RockPaperScissorData>

    /**
     * Overwrites any stored score with the same primary key, so this works as insert-or-overwrite.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE )
    fun insertRockpaperscisser(rockPaperScissorData: RockPaperScissorData)


    @Update( onConflict = OnConflictStrategy.REPLACE)
    fun updateRockpaperscisser(rockPaperScissorData: RockPaperScissorData)

    @Query("SELECT * FROM chattings ORDER BY createTime ASC LIMIT 1")
    fun getFirstChatting(): ChattingData

    /**
     * The newest message sent under that name, or null when the name has none.
     */
    @Query("SELECT * FROM chattings WHERE name = :username ORDER BY createTime DESC LIMIT 1")
    fun getChattingByName(username: String): ChattingData?

    /**
     * Every message of the room, oldest first, so a new message comes last.
     */
    @Query("SELECT * FROM chattings WHERE room = :roomname ORDER BY createTime ASC")
    fun getChattingsByRoomname(roomname: String): List<ChattingData>

    /**
     * At most 20 rows from the two named rooms; with no ORDER BY, SQLite fixes no order.
     */
    @Query("SELECT * FROM chattings WHERE room = 'kakao.testroom' or room = 'chatbot' LIMIT 20")
    fun getChattings(): List<ChattingData>

    @Query("SELECT count(*) FROM chattings")
    fun getRowCount(): Int

    /**
     * Room re-runs this query and emits a new list whenever the chattings table changes, so
     * observers see new rooms as they appear.
     */
    @Query("SELECT DISTINCT room FROM chattings ORDER BY room")
    fun getAllRooms(): LiveData<List<String>>


    /**
     * Replies stored with roomname '.chatbot' are returned for every room, together with the
     * given room's own.
     */
    @Query("SELECT * FROM replys WHERE roomname = :roomname or roomname = '.chatbot'")
    fun getReplysByRoomname(roomname: String): MutableList<Reply>

    @Query("SELECT * FROM replys ")
    fun getAllReplys(): MutableList<Reply>

    @Query("SELECT * FROM replys WHERE type = :type ")
    fun getReplysByType(type: String): MutableList<Reply>

    @Query("SELECT * FROM chattings WHERE chattingid = :id ORDER BY createTime DESC LIMIT 1")
    fun getChattingById(id:String) : ChattingData

    /**
     * A reply whose primary key is already stored is left unchanged; updateReply changes an
     * existing reply.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertReply(reply: Reply)

    @Update( onConflict = OnConflictStrategy.REPLACE)
    fun updateReply(reply: Reply)

    /**
     * Saving a message with an existing chattingid overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE )
    fun insertChat(chatting: ChattingData)

    @Query("DELETE FROM chattings WHERE chattingid = :id")
    fun deleteChattingById(id:String)

    @Query("DELETE FROM replys WHERE replyid = :id")
    fun deleteReplyById(id:String)

    @Query("DELETE FROM chattings WHERE chattingid = :id")
    fun deleteChattingsById(id:String)

    /**
     * Removes every message of one room; replies and the dialog entry for that room stay.
     */
    @Query("DELETE FROM chattings WHERE room = :room")
    fun deleteByChattingRoom(room:String)

    @Query("DELETE FROM dialogs")
    fun deleteAllDialog()

    @Query("DELETE FROM chattings")
    fun deleteAllChattings()

    /**
     * Clears dialogs and chattings in one transaction, so if either delete fails, both are rolled
     * back.
     */
    @Transaction
    fun deleteAllMessages() {
        deleteAllDialog()
        deleteAllChattings()
    }

    /**
     * The 30 most recent dialogs, newest first.
     */
    @Query("SELECT * FROM dialogs ORDER BY createTime DESC LIMIT 30")
    fun getDialogs(): List<DialogData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDialog(dialog: DialogData)

    /**
     * Returns the number of rows updated, for example 0 when no dialog has that name.
     */
    @Query("UPDATE dialogs SET unreadcount = :unreadcount WHERE dialogname = :dialogname")
    fun setUnreadCount(dialogname: String, unreadcount: Int) :Int

    @Delete
    fun deleteDialog(dialog: DialogData)

    @Query("DELETE FROM dialogs WHERE dialogname = :dialogname")
    fun deleteByDialogName(dialogname: String)

    @Update
    fun updateDialog(dialog: DialogData)
}
