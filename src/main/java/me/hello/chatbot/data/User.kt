package me.hello.chatbot.data

import me.hello.chatbot.chatutils.commons.models.IUser

/**
 * Sender of a chat message as the chat lists show it.
 */
class User(
    private val id: String,
    private val name: String,
    private val avatar: String,
    val online: Boolean
) : IUser {
    override fun getId(): String = id

    override fun getName(): String = name

    override fun getAvatar(): String = avatar
}
