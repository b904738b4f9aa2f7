/*
 * Room queries for the commands table of CommandsDatabase.
 */
package me.hello.chatbot.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

//C = create or Insert  R=Retrieve U=Update D=Delete or ( Destroy )
@Dao
interface CommandDao {
    @Query("SELECT * FROM commands ORDER BY createTime ASC")
    fun getCommands(): List<Command>

    @Query("SELECT * FROM commands WHERE id = :id")
    fun getCommandById(id:String) : Command

    /**
     * Saving a command with an existing id overwrites that row, so the same call both adds and
     * edits.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE )
    fun insertCommand(command: Command)

    @Query("DELETE FROM commands WHERE id = :id")
    fun deleteCommandById(id:String)

    @Query("DELETE FROM commands")
    fun deleteAllCommands()
}
