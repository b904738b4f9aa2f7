package me.hello.chatbot.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query

/**
 * insertQuiz replaces any row with the same id. getQuizs returns newest first by createTime. These
 * blocking calls must run off the main thread, or Room throws.
 */
@Dao
interface QuizDao {
    /**
     * Select all quizzes.
     * @return all quizzes.
     */
    @Query("SELECT * FROM quiz ORDER BY createTime DESC")
    fun getQuizs(): List<Quiz>

    /**
     * Select a quiz by id

     * @param id the quiz id.
     * @return the quiz with the given id.
     */
    @Query("SELECT * FROM quiz WHERE id = :id")
    fun getQuizById(id: String): Quiz?

    /**
     * Insert a quiz in the database. If the quiz already exists, replace it.

     * @param quiz the quiz to be inserted.
     */
    @Insert(onConflict = REPLACE)
    fun insertQuiz(quiz: Quiz)

    /**
     * Delete all quizzes.
     */
    @Query("DELETE FROM quiz")
    fun deleteAllQuizs()

    /**
     * Delete a quiz by id.
     */
    @Query("DELETE FROM quiz WHERE id = :id")
    fun deleteQuizById(id: String)
}
