/*
 * A base fragment that uses its host activity's CommandViewModel and wires in the application's
 * command and quiz databases. A fragment and a BaseCommandActivity in the same activity therefore
 * see one instance.
 */
package me.hello.chatbot.command

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import me.hello.chatbot.OpenChatApp

open class BaseCommandFragment : Fragment() {

    lateinit var commandViewModel: CommandViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setUpViewModel()
        super.onActivityCreated(savedInstanceState)
    }

    private fun setUpViewModel() {
        // The !! throws if the fragment has no activity, but onActivityCreated only runs once the
        // fragment is attached.
        commandViewModel = ViewModelProviders.of(this.activity!!).get(CommandViewModel::class.java)
        commandViewModel.commandsDatabase =
            (this.activity?.application as OpenChatApp).commandDatabase
        commandViewModel.quizsDatabase =
            (this.activity?.application as OpenChatApp).quizDatabase
    }
}
