/*
 * Handles text-to-speech progress for the service, using each utterance ID, parsed as a Long, as
 * its key in ttsQueue. Every stopped, failed or finished utterance goes through onDone, which
 * removes it from the queue. Once the queue is empty, onDone releases audio focus if the service
 * requested it and disables shake.
 */
package me.hello.chatbot.listener

import android.os.Build
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import me.hello.chatbot.allmsg.IgnoreReason

@Suppress("DEPRECATION")
internal class TtsProgressListener(
    private val service: ChatbotNotificationListenerService,
) : UtteranceProgressListener() {

    override fun onStart(utteranceId: String) = Unit

    override fun onStop(utteranceId: String, interrupted: Boolean) {
        if (interrupted) {
            // An interrupted utterance is marked silenced and gets TTS_INTERRUPTED only if no
            // other reason was recorded. The whole queue is then cleared, so the onDone call below
            // finds it empty and releases focus.
            service.ttsQueue[utteranceId.toLong()]?.run {
                setSilenced()
                if (ignoreReasons.isEmpty()) addIgnoreReason(IgnoreReason.TTS_INTERRUPTED)
            }
            service.ttsQueue.clear()
        }
        onDone(utteranceId)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onError(utteranceId: String) {
        Log.e(ChatbotNotificationListenerService.TAG, "Utterance error")
        onDone(utteranceId)
    }

    override fun onDone(utteranceId: String) {
        synchronized(service.ttsQueue) { service.ttsQueue.remove(utteranceId.toLong()) }
        if (service.ttsQueue.isEmpty()) {
            if (service.shouldRequestFocus) {
                // API 26 and later release focus with the stored AudioFocusRequest, and older
                // versions use the deprecated call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    service.audioMan.abandonAudioFocusRequest(service.audioFocusRequest)
                } else {
                    service.audioMan.abandonAudioFocus(null)
                }
            }
            service.shake.disable()
        }
    }

}
