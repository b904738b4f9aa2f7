/*
 * Declares the Room database holding the quiz table and shares one instance across callers, who
 * get it through getInstance and then reach the table through quizDao.
 */
package me.hello.chatbot.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = arrayOf(Quiz::class), version = 1, exportSchema = false)
abstract class QuizDatabase : RoomDatabase() {

    abstract fun quizDao(): QuizDao

    companion object {

        /**
         * Volatile makes a write by one thread visible to threads reading INSTANCE outside the
         * lock.
         */
        @Volatile
        private var INSTANCE: QuizDatabase? = null

        // Double-checked locking so the database is built only once
        fun getInstance(context: Context): QuizDatabase =
                INSTANCE ?: synchronized(this) {
                    // The second check stops a thread that waited on the lock from building
                    // another database after one was set.
                    INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
                }

        private fun buildDatabase(context: Context): QuizDatabase {
            // The application context keeps the singleton from holding an Activity passed in.
            return Room.databaseBuilder(context.applicationContext,
                    QuizDatabase::class.java, "quiz.db")
                    .build()
        }
    }

}
