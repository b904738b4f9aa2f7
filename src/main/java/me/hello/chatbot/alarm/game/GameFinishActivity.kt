package me.hello.chatbot.alarm.game

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import me.hello.chatbot.R

/** Greets the user once the alarm has been dismissed. */
class GameFinishActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_finish)
        findViewById<View>(R.id.closeButton).setOnClickListener { finish() }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, GameFinishActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
