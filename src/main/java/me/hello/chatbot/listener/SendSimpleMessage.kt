/*
 * Handles either kind of reply action, the compat one first. Both branches put the same text under
 * every remote input's result key in a bundle, attach the bundle to a blank intent, and send the
 * action's PendingIntent with that intent.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

/**
 * Answers through the notification's reply action: the text fills every remote input of the
 * action and its PendingIntent is sent.
 */
fun sendSimpleMessage(context: Context, act: NotificationCompat.Action?, act2: Notification.Action?, text: String) {
    val results = Bundle()
    val intent = Intent()
    try {
        if (act != null) {
            // An action without remote inputs cannot carry a reply, so nothing is sent.
            val remoteInputs = act.remoteInputs ?: return
            remoteInputs.forEach { results.putCharSequence(it.resultKey, text) }
            RemoteInput.addResultsToIntent(remoteInputs, intent, results)
            act.actionIntent?.send(context, 0, intent)
        } else if (act2 != null) {
            val remoteInputs = act2.remoteInputs ?: return
            remoteInputs.forEach { results.putCharSequence(it.resultKey, text) }
            android.app.RemoteInput.addResultsToIntent(remoteInputs, intent, results)
            act2.actionIntent.send(context, 0, intent)
        }
    } catch (e: PendingIntent.CanceledException) {
        Log.e("test", "reply not sent: " + e.message)
    }
}
