/*
 * Holds one shared Room database, command.db, containing only the commands table. getInstance
 * builds it lazily, with the same double-checked locking as ChattingDatabase. Version 1 has no
 * migrations or destructive fallback, so a later schema change needs a version bump and a
 * migration, or opening the database fails.
 */
package me.hello.chatbot.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import me.hello.chatbot.data.DataConverter

@Database(entities = [Command::class], version = 1, exportSchema = false)
@TypeConverters(DataConverter::class)
abstract class CommandsDatabase : RoomDatabase() {

    /**
     * Connects the database to the DAO.
     */
    abstract fun commandDao(): CommandDao


    companion object {

        @Volatile
        private var INSTANCE: CommandsDatabase? = null

        fun getInstance(context: Context): CommandsDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, CommandsDatabase::class.java, "command.db")
                .build()
    }
}
