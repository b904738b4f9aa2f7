/*
 * Wraps a result with its Status. The factories fix which fields are set, so message is non-null
 * only for ERROR, while LOADING and ERROR may still carry data.
 */
package me.hello.chatbot.alarm.others

data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(message: String, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, message)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
