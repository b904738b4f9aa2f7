/*
 * Opens one shared Room database holding the alarm and repeat-day tables. UriConverter stores the
 * tone Uri as its string and parses it back, and null stays null in both directions.
 */
package me.hello.chatbot.alarm.db

import android.content.Context
import android.net.Uri
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters

@Database(entities = [AlarmEntity::class, RepeatEntity::class], version = 1, exportSchema = false)
@TypeConverters(AlarmDatabase.UriConverter::class)
abstract class AlarmDatabase : RoomDatabase() {
    abstract fun alarmDAO(): AlarmDAO

    class UriConverter {
        @TypeConverter
        fun fromUri(uri: Uri?): String? = uri?.toString()

        @TypeConverter
        fun toUri(uri: String?): Uri? = uri?.let { Uri.parse(it) }
    }

    companion object {
        @Volatile
        private var instance: AlarmDatabase? = null

        // The alarm list reads and writes on the main thread (AlarmFragment), so main-thread
        // queries are allowed.
        fun getInstance(context: Context): AlarmDatabase = instance ?: synchronized(this) {
            // The second null check inside the lock stops two threads from both building a
            // database. The application context keeps the singleton from holding on to an
            // activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AlarmDatabase::class.java, "me.hello.chatbot.alarm.db")
                .allowMainThreadQueries()
                .build().also { instance = it }
        }
    }
}
