/*
 * Runs one flow end to end. The hub's button starts the reply settings screen, which is built from
 * the hub's started intent, filled with a trigger word and a reply, and saved. The test waits for
 * the history list to show the rule and reads it back through PostedMessages' DAO. It then checks
 * the stored fields and asks PostedMessages for the replies to a message.
 */
package me.hello.chatbot.chatroom

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.analyze.rowAt
import me.hello.chatbot.analyze.waitUntil
import me.hello.chatbot.chatroom.reply.ReplySettingActivity
import me.hello.chatbot.listener.PostedMessages
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A reply rule made on the hub's reply screen is stored and answers a message the listener gets. */
@RunWith(RobolectricTestRunner::class)
class ReplySettingTest {
    @Test
    fun aRuleCreatedOnTheReplyScreenAnswersAPostedMessage() {
        // Clears the preferences first, because they outlive a single test.
        resetSharedHelper()
        val messages = PostedMessages()
        val hub = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        hub.findViewById<View>(R.id.dialogShowHistoryButton).performClick()
        val screen = Robolectric.buildActivity(ReplySettingActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.wordEditText).setText("안녕")
        screen.findViewById<EditText>(R.id.replyTextEditText).setText("반가워요")
        screen.findViewById<View>(R.id.saveReplyButton).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.replyHistoryRecyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }
        // single() fails unless exactly one rule is stored.
        val rule = messages.io { messages.dao.getAllReplys() }.single()
        assertEquals(listOf(GROUP_TYPE, "안녕", "반가워요", true), listOf(rule.type, rule.wordcontain, rule.replytext, rule.isOn))
        // 다들 안녕 contains the word 안녕, so exactly the saved reply is expected back.
        assertEquals(listOf("반가워요"), messages.ask("다들 안녕"))
    }
}
