package me.hello.chatbot.util

import kotlinx.coroutines.delay

/**
 * Runs action after delayMillis, then every periodMillis, until the calling coroutine is cancelled.
 */
suspend fun startTimer(delayMillis: Long, periodMillis: Long, action: suspend () -> Unit) {
    delay(delayMillis)
    while (true) {
        action()
        delay(periodMillis)
    }
}
