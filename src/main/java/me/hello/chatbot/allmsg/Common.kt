package me.hello.chatbot.allmsg

import android.content.Intent
import android.media.AudioManager
import android.provider.Settings

object Common {
    /**
     * Speech goes to the media stream, the one whose volume the settings screen raises.
     */
    val selectedAudioStream: Int
        get() = AudioManager.STREAM_MUSIC

    fun getNotificationListenerSettingsIntent(): Intent =
        Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
}
