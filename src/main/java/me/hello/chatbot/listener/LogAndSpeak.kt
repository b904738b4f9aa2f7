/*
 * Logs each notification under tag "test" before passing it to speak.
 */
package me.hello.chatbot.listener

import android.util.Log
import me.hello.chatbot.allmsg.data.NotificationInfo

fun ChatbotNotificationListenerService.logAndSpeak(info :NotificationInfo) {
    Log.e("test", "speak : " + info)
    speak(info)
}
