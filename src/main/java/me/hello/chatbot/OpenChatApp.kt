/*
 * Application entry point for Hilt. In onCreate it publishes the application context through the
 * companion appContext, initializes the preference helpers and the ThreeTen time library, opens
 * the command, quiz and chatting databases and analytics, and installs the global Sandwich
 * operator list. It also holds a visibility flag that activities set through activityResumed and
 * activityPaused, and ad loaders read that flag before showing an ad.
 */
package me.hello.chatbot

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.threetenabp.AndroidThreeTen
import com.skydoves.sandwich.SandwichInitializer
import com.skydoves.sandwich.operators.SandwichOperator
import dagger.hilt.android.HiltAndroidApp
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.analyzedetail.MainViewModel
import me.hello.chatbot.gpt.CacheOperator
import me.hello.chatbot.persistence.ChattingDatabase
import me.hello.chatbot.persistence.CommandsDatabase
import me.hello.chatbot.persistence.QuizDatabase
import me.hello.chatbot.util.SharedHelper

@HiltAndroidApp
class OpenChatApp : Hilt_OpenChatApp() {

    // Singleton
    lateinit var commandDatabase: CommandsDatabase
    lateinit var chattingDatabase: ChattingDatabase
    lateinit var quizDatabase: QuizDatabase
    lateinit var firebaseAnalytics: FirebaseAnalytics
    val mainViewModel = MainViewModel()

    override fun onCreate() {
        super.onCreate()

        // appContext is lateinit, so reading it before this assignment throws
        // UninitializedPropertyAccessException.
        appContext = applicationContext

        SharedHelper.init(this)
        SharedPref.init(this)
        AndroidThreeTen.init(this)

        commandDatabase = CommandsDatabase.getInstance(this)
        quizDatabase = QuizDatabase.getInstance(this)
        chattingDatabase = ChattingDatabase.getInstance(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // This replaces the whole global operator list with one CacheOperator, so any operators
        // set earlier are dropped.
        SandwichInitializer.sandwichOperators = mutableListOf<SandwichOperator>(CacheOperator<Any>(this))
    }

    // 액티비티가 화면에 보이는지 여부.
    var activityVisible = false
    fun isActivityVisible(): Boolean {
        return activityVisible
    }

    fun activityResumed() {
        activityVisible = true
    }

    fun activityPaused() {
        activityVisible = false
    }

    companion object {
        lateinit var appContext: Context
    }
}
