/*
 * Opens with a KotRes that start passes as an intent extra. If the service is not running, the
 * screen shows a notice and disables the ask button. Otherwise, on a fresh launch with no saved
 * authorization, it opens GptWebViewActivity to sign in. A non-blank question shows the progress
 * bar, disables the button and runs ask in lifecycleScope. ask calls askChatGpt on the IO
 * dispatcher and shows either the answer or a failure string, then restores the controls.
 */
package me.hello.chatbot.gpt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.BaseActivity
import me.hello.chatbot.R
import me.hello.chatbot.data.KotRes
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.util.SharedHelper

/**
 * In milliseconds, so 30 seconds.
 */
const val CONNECTION_TIMEOUT = 30_000L

const val c = "HChx3frbt++"
const val d = "AwvZ3LWi"
const val e = "STaoQ+IMJ"

/**
 * Asks ChatGPT the user's question and shows the answer. The service's state and models come
 * from the fetched KotRes; without a saved session the sign-in page opens first.
 */
class GptActivity : BaseActivity() {

    private lateinit var kotRes: KotRes
    /**
     * The id is fixed for each activity instance, so every question on this screen sends the same
     * id as askChatGpt's parentMessageId. A recreated activity gets a new one.
     */
    private val conversationId = UUID.randomUUID().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpt)
        // This needs the extra that start puts in; without it, the cast to a non-null KotRes
        // throws.
        kotRes = intent.getSerializableExtra(EXTRA_KOT_RES) as KotRes
        val answerTextView = findViewById<TextView>(R.id.answerTextView)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<View>(R.id.signInTextView).setOnClickListener { signIn() }
        val askButton = findViewById<View>(R.id.askButton)
        if (!kotRes.isRunnig) {
            answerTextView.text = getString(R.string.gpt_not_running)
            askButton.isEnabled = false
        } else if (savedInstanceState == null && SharedHelper.getAuthorization().isNullOrEmpty()) {
            signIn()
        }
        askButton.setOnClickListener {
            val question = findViewById<EditText>(R.id.questionEditText).text.toString()
            if (question.isBlank()) return@setOnClickListener
            val progressBar = findViewById<View>(R.id.gptProgressBar)
            progressBar.visibility = View.VISIBLE
            // The button stays disabled until the coroutine finishes, so only one question is in
            // flight at a time.
            askButton.isEnabled = false
            lifecycleScope.launch {
                answerTextView.text = ask(question)
                progressBar.visibility = View.GONE
                askButton.isEnabled = true
            }
        }
    }

    private fun signIn() {
        startActivity(Intent(this, GptWebViewActivity::class.java))
    }

    /**
     * The bot command's call, with the config's model (premium for paid users), in one conversation
     * per screen.
     */
    private suspend fun ask(question: String): String {
        val model = if (isFreeApp()) kotRes.basic_model else kotRes.premium_model
        return withContext(Dispatchers.IO) { askChatGpt(question, model, conversationId) } ?: getString(R.string.gpt_failed)
    }

    companion object {
        private const val EXTRA_KOT_RES = "kotRes"

        fun start(context: Context, result: KotRes) {
            context.startActivity(Intent(context, GptActivity::class.java).putExtra(EXTRA_KOT_RES, result))
        }
    }
}
