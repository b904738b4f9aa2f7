/*
 * Carries one message's text, sender, optional room and notification action; toString quotes
 * message and sender but not room.
 */
package me.hello.chatbot.data

import androidx.core.app.NotificationCompat

data class MessageDto(
    var action: NotificationCompat.Action? = null,
    var message: String = "",
    var sender: String = "",
    var room: String? = null
) {
    override fun toString(): String {
        return "MessageDto(action=$action, message='$message', sender='$sender', room=$room)"
    }
}
