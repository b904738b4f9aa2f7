/*
 * Receives Firebase Cloud Messaging pushes, refreshes the launcher badge and, when the stored
 * preference allows, turns the message's data map into a system notification. onMessageReceived
 * logs the payload, writes the badge count through SharedHelper and ShortcutBadger, then passes
 * six data keys to sendNotification. sendNotification picks one of five layouts by which keys are
 * non-blank, builds a NotificationCompat with a one-shot PendingIntent, makes sure the channel
 * exists through createOreoChannel, and posts it. getBitmapFromURL fetches the optional big
 * picture over HTTP on the calling thread.
 */
package me.hello.chatbot.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import me.hello.chatbot.R
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.getAppType
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Only onMessageReceived produces output; onNewToken defers to the base class, so new tokens are
 * not kept anywhere in this class.
 */
class MyFirebaseMessagingService: FirebaseMessagingService() {

    private val TAG = "MyFirebaseMsgService"
    /**
     * Every builder and createOreoChannel use this one id; on API 26+ a notification sent to a
     * channel id that has not been created is not shown, which is why the channel is created
     * before each notify.
     */
    private val CHANNEL_ID = "MessagingChannel"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Called before every other SharedHelper use in this method.
        SharedHelper.init(application)

        // The !! throws a NullPointerException if the message carries no sender.
        Log.d(TAG, "From: ${remoteMessage.from!!}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // handleNow only logs, so no work is done with the data payload at this point.
            handleNow()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // The notification block is only logged; what is shown depends entirely on data keys,
            // so a message without them reaches sendNotification with all nulls and no branch
            // posts anything.
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }

        // The count read is written back unchanged and then shown as the badge; nothing here
        // increments it.
        SharedHelper.setNotificationCount(SharedHelper.getNotificationCount())
        ShortcutBadger.applyCount(this, SharedHelper.getNotificationCount())

        // When notifications are disabled the badge is still updated, but nothing is posted.
        if (SharedHelper.getNotificationEnabled()) {
            // Keys missing from the map arrive as null rather than the "" defaults, because every
            // argument is passed explicitly.
            sendNotification(
                title = remoteMessage.data["title"],
                content = remoteMessage.data["content"],
                url = remoteMessage.data["url"],
                marketUrl = remoteMessage.data["marketUrl"],
                isVibrate = remoteMessage.data["isVibrate"],
                siteUrl = remoteMessage.data["siteUrl"]
            )
        }
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Create and show a notification for the received FCM message.
     */
    private fun sendNotification(
        title: String? ="",
        content: String? ="",
        url: String?,
        marketUrl: String?,
        isVibrate: String?,
        siteUrl: String?
    ) {

        val smallIconResImage = if (getAppType(this) == "line") R.drawable.notification_lines else R.drawable.notification

        // Resolves at runtime the mipmap whose name is held in R.string.mipmapres within this
        // package; getIdentifier returns 0 when no resource has that name.
        val resourceId = baseContext.resources.getIdentifier(
            getString(R.string.mipmapres),
            "mipmap",
            baseContext.packageName
        )
        val largeIconBitmap: Bitmap = BitmapFactory.decodeResource(this.resources, resourceId)

        // Branch order sets precedence. For example, data with url, marketUrl and siteUrl all
        // filled takes this branch and siteUrl is ignored. Data with only title and content
        // reaches the last branch. Data with none of these posts nothing.
        if (!(url.isNullOrBlank()) && !(marketUrl.isNullOrBlank())) {

            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=" + marketUrl)
            }
            // FLAG_ONE_SHOT lets this intent fire once, and the clock as request code gives each
            // message its own. FLAG_IMMUTABLE keeps the receiver from altering it.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val notifyDefaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            notificationBuilder
                .setSmallIcon(smallIconResImage)
                .setLargeIcon(largeIconBitmap)
            notificationBuilder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(notifyDefaultSound)
                .setContentIntent(pendingIntent)

            // The expanded view shows the downloaded picture under the same title as the collapsed
            // view.
            val bitmapStyle = NotificationCompat.BigPictureStyle(notificationBuilder)
            bitmapStyle.setBigContentTitle(title)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // This blocks on the network. A failed download or an undecodable body yields null,
            // and the style is still applied.
            bitmapStyle.bigPicture(getBitmapFromURL(url))
            notificationBuilder.setStyle(bitmapStyle)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Since android Oreo notification channel is needed.
            createOreoChannel()
            // The clock's low 32 bits give each message its own id, so earlier notifications stay
            // listed. Two messages handled in the same millisecond share an id, and the later one
            // replaces the earlier.
            val id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, notificationBuilder.build())
        } else if (!(marketUrl.isNullOrBlank())) {


            // Only marketUrl is set, so this opens the same store link as the first branch but has
            // no picture style.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=" + marketUrl)
            }
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val notifyDefaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            notificationBuilder
                .setSmallIcon(smallIconResImage)
                .setLargeIcon(largeIconBitmap).setContentTitle(title)
                .setContentText(content).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(notifyDefaultSound).setContentIntent(pendingIntent)


            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Since android Oreo notification channel is needed.
            createOreoChannel()
            val id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, notificationBuilder.build())

        } else if (!(siteUrl.isNullOrBlank())) {


            // siteUrl is parsed as given, so whichever app handles that URI's scheme opens it when
            // the notification is tapped.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(siteUrl)
            }
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val notifyDefaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            notificationBuilder
                .setSmallIcon(smallIconResImage)
                .setLargeIcon(largeIconBitmap).setContentTitle(title)
                .setContentText(content).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(notifyDefaultSound).setContentIntent(pendingIntent)


            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Since android Oreo notification channel is needed.
            createOreoChannel()
            val id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, notificationBuilder.build())

        } else if (!(url.isNullOrBlank())) {
            // When url is the only link, a tap opens ChatActivity; the url serves only as the big
            // picture's source.
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val notifyIntent = Intent(this, ChatActivity::class.java)

            // If ChatActivity is already in the task, the activities above it are cleared so the
            // existing instance comes to the front.
            notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            val notifyPendingIntent: PendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(), notifyIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val notifyDefaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            notificationBuilder
                .setSmallIcon(smallIconResImage)
                .setLargeIcon(largeIconBitmap).setContentTitle(title)
                .setContentText(content).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(notifyDefaultSound).setContentIntent(notifyPendingIntent)

            val bitmapStyle = NotificationCompat.BigPictureStyle(notificationBuilder)
            bitmapStyle.setBigContentTitle(title)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            bitmapStyle.bigPicture(getBitmapFromURL(url))
            notificationBuilder.setStyle(bitmapStyle)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Since android Oreo notification channel is needed.
            createOreoChannel()
            val id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, notificationBuilder.build())
        } else if (!(title.isNullOrBlank()) && !(content.isNullOrBlank())) {
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val notifyIntent = Intent(this, ChatActivity::class.java)

            notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            val notifyPendingIntent: PendingIntent = PendingIntent.getActivity(
                this, System.currentTimeMillis().toInt(), notifyIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val notifyDefaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            notificationBuilder
                .setSmallIcon(smallIconResImage)
                .setLargeIcon(largeIconBitmap)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(notifyPendingIntent)

            // Sound and maximum priority are set only for the exact string "true". On API 26+ the
            // channel's high importance decides how the notification alerts, whatever the builder
            // says.
            if (isVibrate == "true") {
                notificationBuilder
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(notifyDefaultSound)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Since android Oreo notification channel is needed.
            createOreoChannel()
            val id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, notificationBuilder.build())
        }
    }

    /**
     * Each call re-registers the same channel id; on an existing channel this does not change its
     * importance or vibration, so the first creation's settings stay in effect. Below API 26 it
     * does nothing.
     */
    private fun createOreoChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.let { notificationManager ->
                // Register the channel with the system
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(CHANNEL_ID, "Default", importance).apply {
                    enableVibration(true)
                }
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * This opens a plain HttpURLConnection and decodes the response stream directly. BitmapFactory
     * returns null if the bytes are not an image, and any IOException, including a malformed URL,
     * also yields null. Other exceptions propagate to the caller.
     */
    private fun getBitmapFromURL(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            null
        }

    }

    /**
     * Only the base behaviour runs; the token is neither stored nor sent anywhere here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
