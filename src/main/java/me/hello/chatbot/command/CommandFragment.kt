/*
 * Shows one list, either quizzes or commands, picked by whether the app's package is "com.quiz",
 * and reloads it on every resume. Both adapters are built in onViewCreated, and their listeners
 * pass toggles and deletes to the inherited commandViewModel. onResume comes after onViewCreated
 * in the lifecycle, so the adapters exist before either update method writes to them. Each update
 * queries on the IO dispatcher, then switches to Main to toggle the empty layout, list and fab
 * before filling the adapter. The buttons open the chat screen, the matching detail screen or the
 * system notification listener settings.
 */
package me.hello.chatbot.command

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.android.synthetic.main.fragment_command.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.R
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.quiz.QuizAdapter
import me.hello.chatbot.quiz.QuizDetailActivity

class CommandFragment : BaseCommandFragment() {
    /**
     * Both adapters are created, but only the one matching the package is attached to the recycler
     * view.
     */
    lateinit var commandAdapter: CommandAdapter
    lateinit var quizAdapter: QuizAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_command, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { context ->
            commandAdapter = CommandAdapter(context).apply {
                // The new state is written into the row's own item so the adapter keeps showing
                // it, then saved off the main thread by the view model.
                setOnOffActionListener { item, isChecked ->
                    run {
                        item.isOn = isChecked
                        commandViewModel.updateCommandStatus(updatedCommand = item)
                    }
                }
            }

            quizAdapter = QuizAdapter(context).apply {
                setDeleteActionListener { item, position ->
                    run {
                        // The quiz is removed from storage only; the on-screen list changes at the
                        // next updateQuizList, which runs on resume.
                        commandViewModel.deleteQuiz(item.id!!)
                    }
                }
            }

            // This is the same package test as isQuizMode, so the attached adapter always matches
            // the list that onResume reloads.
            if (context.packageName.equals("com.quiz"))
                requireView().commandRecyclerView.adapter = quizAdapter
            else
                requireView().commandRecyclerView.adapter = commandAdapter
        }
        requireView().temp2Button.setOnClickListener {
            ChatActivity.start(it.context)
        }
        requireView().addCommandFab.setOnClickListener {
            startCustomCommandActivity(it)
        }
        requireView().emptyLayout.setOnClickListener {
            startCustomCommandActivity(it)
        }
        requireView().tempButton.setOnClickListener {
            // The system notification listener settings screen is opened through its raw action
            // string.
            startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here, rather than only once, makes quizzes or commands added in the detail
        // screens appear when the user comes back.
        activity!!.let { ac ->
            if (isQuizMode(ac)) {
                updateQuizList()
            } else {
                updateCommandList()
            }
        }
    }

    private fun updateQuizList() {
        // Like the command list: the query runs on the IO dispatcher, the views are set on Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { commandViewModel.getQuizs().let { withContext(Dispatchers.Main) {
            // With zero quizzes the empty layout shows, the list and fab hide, and the adapter
            // keeps whatever items it held before.
            val isEmpty = it.isEmpty()
            requireView().emptyLayout?.let { view ->
                view.visibility = if (isEmpty) View.VISIBLE else View.GONE
            }
            requireView().commandRecyclerView?.let { view ->
                view.visibility = if (isEmpty) View.GONE else View.VISIBLE
            }
            if (isEmpty) {
                requireView().addCommandFab?.let { fab ->
                    fab.hide()
                }
            } else {
                requireView().addCommandFab?.let { fab ->
                    fab.show()
                }
            }

            if (isEmpty) {
                return@withContext
            }

            // The result is copied into a mutable list before it is handed to the quiz adapter.
            quizAdapter.items = it.toMutableList()
            quizAdapter.notifyDataSetChanged()
        } } }
    }

    private fun updateCommandList() {
        // The query runs on the IO dispatcher. Views are touched only after switching to Main, and
        // not at all once the view is gone: the view's scope cancels the job.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            commandViewModel.getCommands().let {
                withContext(Dispatchers.Main) {
                    val isEmpty = it.isEmpty()
                    requireView().emptyLayout?.let { view ->
                        view.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    }
                    requireView().commandRecyclerView?.let { view ->
                        view.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    }
                    if (isEmpty) {
                        requireView().addCommandFab?.let { fab ->
                            fab.hide()
                        }
                    } else {
                        requireView().addCommandFab?.let { fab ->
                            fab.show()
                        }
                    }

                    // The early return leaves the adapter's old items in place; they stay hidden
                    // because the recycler view is gone.
                    if (isEmpty) {
                        return@withContext
                    }

                    commandAdapter.items = it
                    commandAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Both the fab and the empty layout call this; it opens the quiz or command detail screen to
     * match the current mode.
     */
    fun startCustomCommandActivity(view: View) {
        activity?.let {
            if (isQuizMode(it)) {
                QuizDetailActivity.start(it)
            } else {
                CommandDetailActivity.start(it)
            }

        }
    }

    // The quiz flavour of the app runs under the "com.quiz" package.
    private fun isQuizMode(activity: FragmentActivity): Boolean {
        return activity.packageName.equals("com.quiz")
    }
}
