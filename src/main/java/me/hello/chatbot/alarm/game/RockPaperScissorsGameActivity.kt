package me.hello.chatbot.alarm.game

import android.os.Bundle
import android.view.View
import kotlin.random.Random
import me.hello.chatbot.R

/** Rock-paper-scissors against the phone: a win dismisses the alarm. */
class RockPaperScissorsGameActivity : AlarmGameActivity() {
    // each hand beats the one before it
    private val hands = listOf(R.string.scissors, R.string.rock, R.string.paper)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        answerEditText.visibility = View.GONE
        findViewById<View>(R.id.gameConfirmButton).visibility = View.GONE
        findViewById<View>(R.id.rockPaperScissorsLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.scissorsButton).setOnClickListener { play(0) }
        findViewById<View>(R.id.rockButton).setOnClickListener { play(1) }
        findViewById<View>(R.id.paperButton).setOnClickListener { play(2) }
    }

    private fun play(hand: Int) {
        val phoneHand = Random.nextInt(3)
        if (hand == (phoneHand + 1) % 3) {
            wakeUp()
        } else {
            questionTextView.text = getString(R.string.rps_not_won, getString(hands[phoneHand]))
        }
    }
}
