/*
 * Connects the screens to the command and quiz databases and to the SharedHelper store. Inserts
 * run on the io scheduler and report success or failure through isInserted on the main thread.
 * Updates and deletes also run on io, but report nothing and drop errors. Getters run on the
 * caller's thread; the fragment calls them from its IO dispatcher. Both databases must be assigned
 * before any call.
 */
package me.hello.chatbot.command

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.hello.chatbot.persistence.Command
import me.hello.chatbot.persistence.CommandsDatabase
import me.hello.chatbot.persistence.Quiz
import me.hello.chatbot.persistence.QuizDatabase
import me.hello.chatbot.util.SharedHelper

class CommandViewModel : ViewModel() {
    /**
     * Reading either lateinit database before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commandsDatabase: CommandsDatabase
    lateinit var quizsDatabase: QuizDatabase
    /**
     * This holds true after insertCommand or insertQuiz succeeds and false if the insert throws;
     * observeOn makes setValue run on the main thread.
     */
    var isInserted: MutableLiveData<Boolean> = MutableLiveData()
    var toast: MutableLiveData<String> = MutableLiveData()
    fun insertCommand(newCommand: Command) {
        Flowable.just(newCommand)
            .doOnNext { newCommand ->
                run {
                    with(newCommand) {
                        // SharedHelper is written first, so if the database insert throws it
                        // already holds the new command while isInserted gets false.
                        SharedHelper.updateCommand(newCommand)
                        commandsDatabase.commandDao().insertCommand(newCommand)
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isInserted.setValue(true) }, { isInserted.setValue(false) })
    }

    fun insertQuiz(newQuiz: Quiz) {
        Flowable.just(newQuiz)
            .doOnNext { newQuiz ->
                run {
                    // Unlike insertCommand, this writes nothing to SharedHelper.
                    quizsDatabase.quizDao().insertQuiz(newQuiz)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isInserted.setValue(true) }, { isInserted.setValue(false) })
    }

    fun getCommands(): List<Command> {
        return commandsDatabase.commandDao().getCommands()
    }

    fun getCommandById(id: String): Command {
        return commandsDatabase.commandDao().getCommandById(id)
    }

    fun getQuizs(): List<Quiz> {
        val quizs = quizsDatabase.quizDao().getQuizs()
        // For each quiz whose id is in the saved map, okperson is replaced by the saved copy's
        // value; quizzes with no saved entry keep the database value.
        SharedHelper.getSavedQuiz().run {
            quizs.forEach { quiz ->
                get(quiz.id)?.let {
                    quiz.okperson = it.okperson
                }
            }
        }
        return quizs
    }

    fun getQuizById(id: String): Quiz? {
        return quizsDatabase.quizDao().getQuizById(id)
    }

    /**
     * The delete runs on io and the empty error handler drops any failure, so the caller gets no
     * result either way.
     */
    fun deleteQuiz(quizId: String) {
        Flowable.just(quizId)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { id ->
                    run {
                        quizsDatabase.quizDao().deleteQuizById(id)
                        SharedHelper.removeSavedQuiz(id)
                    }
                },
                {}
            )
    }
    fun updateQuizStatus(updatedQuiz: Quiz) {
        Flowable.just(updatedQuiz)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { it ->
                    run {
                        // The shared store is written before the database, as in
                        // updateCommandStatus.
                        SharedHelper.updateQuiz(it)
                        quizsDatabase.quizDao().insertQuiz(it)
                    }
                },
                {}
            )
    }
    fun deleteCommand(commandId: String) {
        Flowable.just(commandId)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { id ->
                    run {
                        commandsDatabase.commandDao().deleteCommandById(id)
                        SharedHelper.removeSavedCommand(id)
                    }
                },
                {}
            )
    }

    /**
     * The fragment's toggle listener calls this after setting isOn, so both stores receive the new
     * state.
     */
    fun updateCommandStatus(updatedCommand: Command) {
        Flowable.just(updatedCommand)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { it ->
                    run {
                        SharedHelper.updateCommand(it)
                        commandsDatabase.commandDao().insertCommand(it)
                    }
                },
                {}
            )
    }
}
