/*
 * Runs one flow from the hub's AI button to a shown answer. A config JSON is written to
 * gpt/test2.json under a temporary folder that FileServer serves, and a ChatGptServer is started.
 * Their URLs go into preferences so the app calls them. With no authorization stored, GptActivity
 * is expected to open GptWebViewActivity first; the test then stores one and asks a question.
 */
package me.hello.chatbot.gpt

import android.view.View
import android.widget.EditText
import android.widget.TextView
import me.hello.chatbot.R
import me.hello.chatbot.analyze.waitUntil
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.chatroom.resetSharedHelper
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ChatGptServer
import standin.FileServer
import java.io.File

/** The hub's AI button fetches the config, the screen signs in first and then shows ChatGPT's answer. */
@RunWith(RobolectricTestRunner::class)
class GptScreenTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun theAiButtonOpensChatGptWhichSignsInAndAnswers() {
        // The gpt folder must exist before the file is written.
        File(folder.root, "gpt/test2.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"isRunnig":true,"json":"","basic_model":"basic","premium_model":"premium"}""")
        val config = FileServer(folder.root)
        val chatGpt = ChatGptServer()
        try {
            // Written after emptying the preferences, so only these two URLs are set.
            resetSharedHelper("gpt_config_url" to config.url + "/", "gpt_url" to chatGpt.url + "/")
            val hub = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
            hub.findViewById<View>(R.id.aiTextLayout).performClick()
            // The hub starts the next screen only after fetching the config in the background, so
            // the test polls for it.
            waitUntil { shadowOf(hub).peekNextStartedActivity() != null }
            val screen = Robolectric.buildActivity(GptActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
            assertEquals(GptWebViewActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            SharedHelper.saveAuthorization("Bearer t")
            screen.findViewById<EditText>(R.id.questionEditText).setText("오늘 뭐 먹지?")
            screen.findViewById<View>(R.id.askButton).performClick()
            val answer = screen.findViewById<TextView>(R.id.answerTextView)
            waitUntil { answer.text.isNotEmpty() }
            // The answer is expected to be the question prefixed with 답:.
            assertEquals("답: 오늘 뭐 먹지?", answer.text.toString())
        } finally {
            // Both servers are stopped even when an assertion fails.
            config.stop()
            chatGpt.stop()
        }
    }
}
