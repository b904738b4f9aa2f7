/*
 * Base screen for dismiss games. onCreate reads the level and test flag and finds the question and
 * answer views for a subclass to fill. The subclass calls wakeUp when the player wins. A receiver
 * registered in onCreate and removed in onDestroy closes the game when the ring screen broadcasts
 * DESTROY_RING_ALARM_ACTIVITY.
 */
package me.hello.chatbot.alarm.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import me.hello.chatbot.R

/**
 * A dismiss game opened from the ring screen (extras "gameInfo" = level, "isTest"). Winning sends
 * CANCEL_ALARM to RingAlarmService like the ring screen's dismissal; the game closes when the ring
 * ends otherwise (snooze), and back leaves it only in test mode.
 */
abstract class AlarmGameActivity : AppCompatActivity() {
    /**
     * Read from the "gameInfo" string extra. A missing or non-numeric value gives level 1.
     */
    protected var level = 1
    private var isTest = false
    protected lateinit var questionTextView: TextView
    protected lateinit var answerEditText: EditText

    /**
     * Any broadcast that matches the filter closes the game. The intent's contents are not
     * checked.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_game)
        level = intent.getStringExtra("gameInfo")?.toIntOrNull() ?: 1
        isTest = intent.getBooleanExtra("isTest", false)
        questionTextView = findViewById(R.id.gameQuestionTextView)
        answerEditText = findViewById(R.id.gameAnswerEditText)
        // NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver.
        ContextCompat.registerReceiver(this, receiver, IntentFilter("me.hello.chatbot.alarm.DESTROY_RING_ALARM_ACTIVITY"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    protected fun wakeUp() {
        Toast.makeText(this, R.string.it_s_pleasant_wake_up, Toast.LENGTH_SHORT).show()
        GameFinishActivity.startActivity(this)
        // setPackage limits the cancel broadcast to this app. The game then finishes so it does
        // not stay above the finish screen.
        sendBroadcast(Intent("me.hello.chatbot.alarm.CANCEL_ALARM").setPackage(packageName))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        @Suppress("DEPRECATION")
        if (isTest) super.onBackPressed()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate. The receiver must be removed before the
        // activity goes away.
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
