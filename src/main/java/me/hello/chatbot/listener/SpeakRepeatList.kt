package me.hello.chatbot.listener

/**
 * Speaks each repeat entry in order while holding the list's lock, so synchronized writers cannot
 * change it mid-loop.
 */
internal fun ChatbotNotificationListenerService.speakRepeatList() {

    synchronized(repeatList) {
        repeatList.forEach { info ->
            speak(info)
        }
    }
}
