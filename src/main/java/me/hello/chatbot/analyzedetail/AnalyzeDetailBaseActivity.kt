/*
 * Gives analysis detail activities the application's shared view model, shows each toast event it
 * emits, forwards resume and pause to activityResumed and activityPaused, and sets isFinished once
 * destroyed.
 */
package me.hello.chatbot.analyzedetail

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.extensions.activityPaused
import me.hello.chatbot.extensions.activityResumed

open class AnalyzeDetailBaseActivity : AppCompatActivity() {

    lateinit var mainViewModel: MainViewModel
    var isFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is assigned before super.onCreate because that call can restore fragments whose
        // onAttach reads this property, and the lateinit property would throw if it were still
        // unset.
        mainViewModel = (application as OpenChatApp).mainViewModel
        super.onCreate(savedInstanceState)

        mainViewModel.toastEvent.observe(this, { toast: String ->
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onResume() {
        super.onResume()
        activityResumed(this)
    }

    override fun onPause() {
        super.onPause()
        activityPaused(this)
    }

    override fun onDestroy() {
        isFinished = true
        super.onDestroy()
    }
}
