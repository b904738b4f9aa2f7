package me.hello.chatbot.alarm.util

import android.content.Context
import android.speech.tts.TextToSpeech

/** Speaks an alarm's message; a message asked for before the engine is ready is spoken once it is. */
class TtsUtils(context: Context) {
    private var isReady = false
    private var waitingMessage: String? = null
    private val textToSpeech: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        isReady = status == TextToSpeech.SUCCESS
        if (isReady) waitingMessage?.let { talk(it) }
    }

    fun talk(message: String) {
        if (!isReady) {
            waitingMessage = message
            return
        }
        textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, "alarm_message")
    }

    fun stop() {
        textToSpeech.stop()
        textToSpeech.shutdown()
    }
}
