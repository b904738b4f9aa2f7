/*
 * Holds app-wide keys, numeric notification and alarm IDs, and a player update interval, and
 * registers the one high-importance notification channel used under
 * NOTIFICATION_SERVICE_CHANNEL_ID. Callers that post notifications to that channel need
 * createNotificationChannel to have run first.
 */
package me.hello.chatbot.alarm.others

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import me.hello.chatbot.R

object Constants {

    const val NETWORK_ERROR = "NETWORK_ERROR"

    // Notification
    const val NOTIFICATION_ID = 1512
    const val NOTIFICATION_ID_WIDGET = 1772
    const val NOTIFICATION_ID_PLAYER_SERVICE = 1871
    const val NOTIFICATION_ID_MUSIC_SERVICE = 1872
    const val PLAYER_NOTIFICATION_ID = 135
    const val MAINSERVICE_NOTIFICATION_ID = 137
    const val NOTIFICATION_SERVICE_CHANNEL_ID = "ch_ez_sleep_tracker"

    // Alarm Manager
    const val ALARM_FIX_ID = 1992
    const val NOTIFICATION_ID_ALARM_SERVICE = 1993
    const val NOTIFICATION_ID_ALARM_SNOOZE = 1994
    const val NOTIFICATION_ID_ALARM_NOIF = 1995

    // Player
    const val UPDATE_PLAYER_POSITION_INTERVAL = 100L

    const val MEDIA_ROOT_ID = "root_id"

    const val SOUND_COLLECTION = "sounds"
    const val NOTIFICATION_ID_BEST_TIME = 1771
    const val NOTIFICATION_ID_SNORING = 1770
    const val NOTIFICATION_ID_ACTIVITY_RECOGNITION = 1773
    const val NOTIFICATION_ACTIVITY_RECOG_ID = 1670

    /**
     * Uses the app name as the channel's user-visible label and returns the system
     * NotificationManager so the caller can post at once. Calling it again with the same ID keeps
     * the existing channel rather than adding a duplicate.
     */
    fun createNotificationChannel(context: Context): NotificationManager {

        val name = context.getString(R.string.app_name)
        // With IMPORTANCE_HIGH, notifications on this channel can make sound and appear as
        // heads-up.
        val importance = NotificationManager.IMPORTANCE_HIGH

        val mChannel = NotificationChannel(NOTIFICATION_SERVICE_CHANNEL_ID, name, importance)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.

        notificationManager.createNotificationChannel(mChannel)

        return notificationManager
    }
}
