/*
 * Builds one shared Room database, chatting.db, for messages, replies, dialogs, scores and
 * real-estate items; callers reach it through getInstance and its tables through chattingDao().
 * The schema is at version 8. A stored database from version 4 up is migrated one step at a time,
 * and a database at any other version is dropped and recreated empty.
 */
package me.hello.chatbot.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import me.hello.chatbot.data.DataConverter
import me.hello.chatbot.persistence.chat.DialogData
import me.hello.chatbot.persistence.reply.Reply
import me.hello.chatbot.persistence.rockpaperscissor.RockPaperScissorData
import me.hello.chatbot.realestate.TodayDanjiItem

@Database(entities = [ChattingData::class, Reply::class , DialogData::class , RockPaperScissorData::class , TodayDanjiItem::class], version = 8, exportSchema = false)
@TypeConverters(DataConverter::class)
abstract class ChattingDatabase : RoomDatabase() {
    /**
     * Connects the database to the DAO.
     */
    abstract fun chattingDao(): ChattingDao

    companion object {

        /**
         * Makes an INSTANCE written under the lock visible to threads that read it without
         * locking.
         */
        @Volatile
        private var INSTANCE: ChattingDatabase? = null

        /**
         * Each migration's SQL must match the table Room expects for the entity, or Room's schema
         * check fails when the database opens.
         */
        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `rockpaperscisser` (`rockpaperscisserid` TEXT NOT NULL, `total` INTEGER NOT NULL, `win` INTEGER NOT NULL, `loose` INTEGER NOT NULL, `user` TEXT NOT NULL, PRIMARY KEY(`rockpaperscisserid`))"
                )
            }
        }


        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite needs a default when it adds a NOT NULL column, so existing dialogs get
                // usercount 0.
                database.execSQL(
                    "ALTER TABLE `dialogs` ADD COLUMN `usercount` INTEGER DEFAULT 0 NOT NULL"

                )
            }
        }


        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE `replys` ADD COLUMN `wordequals` TEXT DEFAULT '' NOT NULL"

                )
            }
        }

        val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `realestate` (`realestateid` TEXT NOT NULL, `danjiInfo` TEXT NOT NULL, `areaAndType` TEXT NOT NULL, `todayAmount` TEXT NOT NULL, `amountMaxInfo` TEXT NOT NULL, `roadDt` TEXT NOT NULL, `locationXy` TEXT NOT NULL, `updateDate` TEXT NOT NULL, PRIMARY KEY(`realestateid`))"
                )
            }
        }

                /**
                 * The second null check inside synchronized stops two threads that both saw null
                 * from building two databases.
                 */
                fun getInstance(context: Context): ChattingDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }


        /**
         * Opening a version-6 database, for example, runs 6→7 and then 7→8. A version with no
         * path, such as 3, is wiped by fallbackToDestructiveMigration.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, ChattingDatabase::class.java, "chatting.db")
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .fallbackToDestructiveMigration()
                .build()
    }

}
