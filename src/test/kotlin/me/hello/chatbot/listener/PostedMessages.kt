package me.hello.chatbot.listener

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.hello.chatbot.R
import me.hello.chatbot.persistence.ChattingDao
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Posts KakaoTalk message notifications to the running listener and reads the replies sent back. */
class PostedMessages {
    val app = RuntimeEnvironment.getApplication()
    val service: ChatbotNotificationListenerService =
        Robolectric.buildService(ChatbotNotificationListenerService::class.java).create().get()
    val dao: ChattingDao = service.chattingDatabase.chattingDao()

    init { io { service.chattingDatabase.clearAllTables() } }

    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** [wearable]: the reply action comes as a wearable-extender action, as KakaoTalk often sends it. */
    fun post(text: String, room: String = "방", sender: String = "영희", withReply: Boolean = true, wearable: Boolean = false) {
        val builder = NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.notification)
            .setContentTitle(sender).setSubText(room).setContentText(text)
            .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        if (withReply) {
            val sent = PendingIntent.getBroadcast(app, 0, Intent("reply").setPackage(app.packageName), PendingIntent.FLAG_MUTABLE)
            val action = NotificationCompat.Action.Builder(0, "답장", sent).addRemoteInput(RemoteInput.Builder("reply_text").build()).build()
            if (wearable) builder.extend(NotificationCompat.WearableExtender().addAction(action)) else builder.addAction(action)
        }
        service.onNotificationPosted(StatusBarNotification("com.kakao.talk", "com.kakao.talk", 1, null, 0, 0,
            builder.build(), Process.myUserHandle(), null, System.currentTimeMillis()))
    }

    /** The replies sent so far; they are sent from other threads, so the list is copied before it is read. */
    fun replies(): List<String> = shadowOf(app).broadcastIntents.toTypedArray()
        .mapNotNull { RemoteInput.getResultsFromIntent(it)?.getCharSequence("reply_text")?.toString() }

    /** Posts [text] and returns the replies once it is stored and [count] replies came (or 5 s passed). */
    fun ask(text: String, count: Int = 1, room: String = "방", wearable: Boolean = false): List<String> {
        val before = replies().size
        post(text, room, wearable = wearable)
        repeat(250) {
            if (replies().size - before >= count && io { dao.getAllChattings() }.any { it.text == text }) return replies().drop(before)
            Thread.sleep(20)
        }
        return replies().drop(before)
    }
}
