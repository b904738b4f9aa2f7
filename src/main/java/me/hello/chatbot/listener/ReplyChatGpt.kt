package me.hello.chatbot.listener

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.data.KotRes
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.gpt.askChatGpt
import me.hello.chatbot.util.SharedHelper

/** "만능톡 CHATGPT,<질문>" while the ChatGPT switch is on, from the saved target user only when one is saved. */
fun checkReplyChatGpt(context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?, username: String): Boolean {
    if (!SharedHelper.getChatGpt() || !text.startsWith("${Constants.CHAT_CHATGPT_COMMAND},")) return false
    val target = SharedHelper.getChatGptTarget()
    return target.isEmpty() || target == username
}

/** Answers the question with the config's model (premium for paid users); a stopped service or a failed call gives no reply. */
suspend fun replyChatGpt(
    context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?, res: KotRes?, parentMessageId: String
) {
    if (res == null || !res.isRunnig) return
    val model = if (isFreeApp()) res.basic_model else res.premium_model
    val answer = askChatGpt(text.substringAfter(",").trim(), model, parentMessageId) ?: return
    sendSimpleMessage(context, act, act2, answer)
}
