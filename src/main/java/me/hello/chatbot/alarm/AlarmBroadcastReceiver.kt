package me.hello.chatbot.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import me.hello.chatbot.alarm.service.RingAlarmService

/** Receives the alarm clock's broadcast and starts the ring service with the alarm's details. */
class AlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "me.hello.chatbot.alarm.DELIVER_ALARM") return
        ContextCompat.startForegroundService(context, Intent(context, RingAlarmService::class.java).putExtras(intent))
    }
}
