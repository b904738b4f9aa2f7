/*
 * Feeds data messages to MyFirebaseMessagingService through onMessageReceived. It then checks what
 * the service posts, read from the shadow NotificationManager, and the notification count kept in
 * SharedHelper. Preferences are emptied before each test, so the count starts over and the
 * switched-off flag one test sets does not carry over. Each test gets its own service instance, so
 * posted holds only that test's notifications.
 */
package me.hello.chatbot.fcm

import android.app.Notification
import android.app.NotificationManager
import android.util.Base64
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.chatroom.resetSharedHelper
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Data messages handed to the service as the Firebase host would. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    /**
     * A getter, so every read returns the notifications posted up to that moment.
     */
    private val posted get() = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun startClean() = resetSharedHelper()

    /**
     * Every message comes from /topics/all; the given pairs become its data.
     */
    private fun deliver(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(bundleOf("from" to "/topics/all", *data)))

    /**
     * The intent stored in the notification's PendingIntent, which tells which screen a tap opens.
     */
    private fun Notification.opens() = shadowOf(contentIntent).savedIntent

    @Test
    fun titleAndContentOpenTheHubAndTheBadgeCountsEachMessage() {
        deliver("title" to "공지", "content" to "새 기능")
        // single() checks that the first message posted exactly one notification.
        val notification = posted.single()
        assertEquals("공지", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(ChatActivity::class.java.name, notification.opens().component!!.className)
        deliver("title" to "공지", "content" to "또")
        // The count rises by one for each delivered message.
        assertEquals(2, SharedHelper.getNotificationCount())
    }

    @Test
    fun tappingOneMessageLeavesTheOtherMessagesTapWorking() {
        deliver("title" to "공지", "content" to "하나")
        Thread.sleep(5) // the next message comes in a later millisecond
        deliver("title" to "공지", "content" to "둘")
        // Destructuring needs at least two posted notifications.
        val (first, second) = posted
        first.contentIntent.send()
        second.contentIntent.send() // a cancelled tap throws CanceledException
    }

    @Test
    fun aNotificationPayloadWithATitleButNoBodyIsCounted() {
        // gcm.n. keys carry a notification payload inside the data; this one has a title and no
        // body and is still counted once.
        deliver("gcm.n.e" to "1", "gcm.n.title" to "제목")
        assertEquals(1, SharedHelper.getNotificationCount())
    }

    @Test
    fun aStoreMessageOpensTheStoreLink() {
        deliver("title" to "업데이트", "marketUrl" to "com.example.app")
        // The marketUrl value becomes the id of a market details link.
        assertEquals("market://details?id=com.example.app", posted.single().opens().dataString)
    }

    @Test
    fun aPictureMessageShowsThePictureServedFromLoopback() {
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0)
        var served = 0
        // Port 0 asks the system for a free port, read back from server.address when the URL is
        // built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler counts requests, so the test can tell the picture was fetched exactly once.
        server.createContext("/p.png") { exchange ->
            served++
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            // The server is stopped right after delivery, so the test relies on the picture being
            // fetched before onMessageReceived returns.
            deliver("title" to "사진", "url" to "http://127.0.0.1:${server.address.port}/p.png")
        } finally {
            server.stop(0)
        }
        assertEquals(1, served)
        val notification = posted.single()
        // The big-picture style stores its bitmap under EXTRA_PICTURE, so its presence shows the
        // image was attached.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        assertEquals(ChatActivity::class.java.name, notification.opens().component!!.className)
    }

    @Test
    fun nothingIsPostedWithNotificationsSwitchedOff() {
        SharedHelper.setNotificationEnabled(false)
        deliver("title" to "공지", "content" to "새 기능")
        assertTrue(posted.isEmpty())
        // With notifications switched off nothing is posted, but the message is still counted.
        assertEquals(1, SharedHelper.getNotificationCount())
    }
}
