package me.hello.chatbot.alarm.game

import android.os.Bundle
import android.view.View
import android.widget.Toast
import kotlin.random.Random
import me.hello.chatbot.R

/** Dismisses the alarm once a sum (of numbers growing with the level) is answered right. */
class CalculatorGameActivity : AlarmGameActivity() {
    private var answer = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newQuestion()
        findViewById<View>(R.id.gameConfirmButton).setOnClickListener {
            if (answerEditText.text.toString().trim().toIntOrNull() == answer) {
                wakeUp()
            } else {
                Toast.makeText(this, R.string.wrong_answer, Toast.LENGTH_SHORT).show()
                newQuestion()
            }
        }
    }

    private fun newQuestion() {
        val first = Random.nextInt(10, 100 * level)
        val second = Random.nextInt(10, 100 * level)
        answer = first + second
        questionTextView.text = "$first + $second"
        answerEditText.text.clear()
    }
}
