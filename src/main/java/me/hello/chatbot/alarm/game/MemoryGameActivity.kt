package me.hello.chatbot.alarm.game

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import kotlin.random.Random
import me.hello.chatbot.R

/** Shows a number (level + 3 digits) for three seconds; typing it back dismisses the alarm. */
class MemoryGameActivity : AlarmGameActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var number = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newNumber()
        findViewById<View>(R.id.gameConfirmButton).setOnClickListener {
            if (answerEditText.text.toString().trim() == number) {
                wakeUp()
            } else {
                Toast.makeText(this, R.string.wrong_answer, Toast.LENGTH_SHORT).show()
                newNumber()
            }
        }
    }

    private fun newNumber() {
        number = (1..level + 3).joinToString("") { Random.nextInt(10).toString() }
        questionTextView.text = number
        answerEditText.text.clear()
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ questionTextView.setText(R.string.remember_the_number) }, 3000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
