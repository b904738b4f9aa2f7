/*
 * Holds one conversation for code that works through IDialog; only the last message, replaced
 * through setLastMessage, and unreadCount can change after construction.
 */
package me.hello.chatbot.data

import me.hello.chatbot.chatutils.commons.models.IDialog

class Dialog(
    override val id: String,
    override val dialogName: String,
    override val dialogPhoto: String,
    override val users: List<User>,
    private var lastMessage: Message,
    override var unreadCount: Int
) : IDialog<Message> {

    override fun getLastMessage(): Message {
        return lastMessage
    }

    override fun setLastMessage(message: Message) {
        this.lastMessage = message
    }
}
