/*
 * Posts notifications through PostedMessages and checks what the listener service stores and
 * answers. It covers chat rows with a saved icon file, the room's dialog row and its unread count,
 * the local new-message notification, and reply rules matched by room, nickname and word. The DAO
 * and the notification log are read on the IO dispatcher through kit.io.
 */
package me.hello.chatbot.listener

import android.app.NotificationManager
import me.hello.chatbot.allmsg.data.NotiAppDatabase
import me.hello.chatbot.persistence.reply.Reply
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListenerServiceTest {
    @Test
    fun messageIsStoredWithRoomIconAndLocalNotification() {
        val kit = PostedMessages()
        SharedHelper.setMessageNotificationEnabled(true)
        // With count = 0, ask returns as soon as the message is stored and does not wait for
        // replies.
        kit.ask("첫 메시지", count = 0)
        kit.ask("둘째 메시지", count = 0)
        val chats = kit.io { kit.dao.getAllChattings() }
        assertEquals(listOf("첫 메시지", "둘째 메시지"), chats.map { it.text })
        assertEquals("영희", chats[0].name)
        // The notification's large-icon bitmap is written to a file, and the row keeps that file's
        // path.
        assertTrue(File(chats[0].icon).exists())
        val dialog = kit.io { kit.dao.getDialogs() }.single()
        // The dialog row takes the latest text and counts both messages as unread.
        assertEquals(listOf("방", "둘째 메시지", 2L), listOf(dialog.dialogname, dialog.lastmessage, dialog.unreadcount))
        // 10001 is the id under which the service's local notification is looked up.
        val shown = shadowOf(kit.service.getSystemService(NotificationManager::class.java)).getNotification(10001)
        assertEquals("영희님의 새 메시지", shown.extras.getString("android.title"))
    }

    @Test
    fun replyRulesAnswerByRoomNicknameAndWord() {
        val kit = PostedMessages()
        fun rule(type: String, room: String, text: String, contain: String = "안녕", equals: String = "", nick: String = "", on: Boolean = true) =
            kit.io { kit.dao.insertReply(Reply(type = type, roomname = room, nickNameContain = nick, wordcontain = contain,
                wordequals = equals, replytext = text, isOn = on, createTime = 0)) }
        rule("all", "방", "이 방의 답")
        rule("all", "다른 방", "다른 방의 답")
        rule("group", "", "철수에게만", nick = "철수")
        rule("group", "", "어디서나", contain = "", equals = "안녕하세요")
        rule("group", "", "꺼진 답", on = false)
        // Only two of the five rules fit: 다른 방 is another room, the nickname rule wants 철수 while
        // the sender is 영희, and 꺼진 답 is switched off. count = 3 waits out the full time, so a
        // third reply would be caught.
        assertEquals(setOf("이 방의 답", "어디서나"), kit.ask("안녕하세요", count = 3).toSet())
        // The reply also goes through a wearable-extender action. 어디서나 needs the exact text 안녕하세요,
        // so only the room rule answers, and count = 2 waits to show that no second reply comes.
        assertEquals(listOf("이 방의 답"), kit.ask("안녕", count = 2, wearable = true))
    }

    /** A KakaoTalk notification without a reply action is no chat message: only the all-notifications log keeps it. */
    @Test
    fun notificationWithoutReplyActionIsOnlyLogged() {
        val kit = PostedMessages()
        kit.io { kit.dao.insertReply(Reply(type = "group", roomname = "", nickNameContain = "", wordcontain = "답장",
            replytext = "답", isOn = true, createTime = 0)) }
        kit.post("답장 없는 알림", withReply = false)
        // The log entry may be written later, so it is polled for up to about 2 s (100 × 20 ms).
        repeat(100) { if (kit.io { NotiAppDatabase.db.appDao.getAll(50, 0) }.none { it.contentText == "답장 없는 알림" }) Thread.sleep(20) }
        assertTrue(kit.io { NotiAppDatabase.db.appDao.getAll(50, 0) }.any { it.contentText == "답장 없는 알림" })
        assertEquals(listOf<String>(), kit.io { kit.dao.getAllChattings() })
        // The rule above matches 답장, so an empty reply list shows the message never reached the
        // reply rules.
        assertEquals(listOf<String>(), kit.replies())
    }
}
