/*
 * A base activity that gets the activity-scoped CommandViewModel and hands it the command and quiz
 * databases held by the OpenChatApp application object. Subclasses that call super.onCreate first
 * can then use commandViewModel.
 */
package me.hello.chatbot.command

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import me.hello.chatbot.OpenChatApp

open class BaseCommandActivity : AppCompatActivity() {

    lateinit var commandViewModel: CommandViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setUpViewModel()

        super.onCreate(savedInstanceState)
    }

    private fun setUpViewModel() {
        commandViewModel = ViewModelProviders.of(this).get(CommandViewModel::class.java)
        commandViewModel.commandsDatabase =
            (application as OpenChatApp).commandDatabase
        commandViewModel.quizsDatabase =
            (application as OpenChatApp).quizDatabase
    }
}
