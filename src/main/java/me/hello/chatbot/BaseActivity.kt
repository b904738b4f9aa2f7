/*
 * Reports each resume and pause of a subclass to the activityResumed and activityPaused helpers.
 * It sets isFinished as soon as onDestroy starts, before the superclass teardown.
 */
package me.hello.chatbot

import androidx.appcompat.app.AppCompatActivity
import me.hello.chatbot.extensions.activityPaused
import me.hello.chatbot.extensions.activityResumed

open class BaseActivity : AppCompatActivity() {

    var isFinished = false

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
