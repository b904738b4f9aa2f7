/*
 * Hands the chat reply list, text, username and either reply action straight to sendIf.
 */
package me.hello.chatbot.listener

import android.app.Notification
import androidx.core.app.NotificationCompat
import me.hello.chatbot.persistence.reply.Reply

internal fun ChatbotNotificationListenerService.sendChatReplies(
    chatAllReply: List<Reply>,
    text: String,
    username: String,
    act_q: NotificationCompat.Action?,
    act: Notification.Action?,
) {
    sendIf(chatAllReply, text, username, act_q, act)
}
