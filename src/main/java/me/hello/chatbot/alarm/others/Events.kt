package me.hello.chatbot.alarm.others

/**
 * Used as a wrapper for data that is exposed as a LiveData that represents an event.
 */
open class Events<out T>(private val data: T) {

    /**
     * Set once by getContentIfNotHandled and never reset.
     */
    var hasBeenHandled = false
        private set // Allow external read but not write

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        // Only the first call gets the data; later calls get null, so a re-attached observer won't
        // repeat the event.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            data
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = data

}
