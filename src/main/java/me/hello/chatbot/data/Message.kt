package me.hello.chatbot.data

import java.util.Date
import me.hello.chatbot.chatutils.commons.models.IMessage
import me.hello.chatbot.chatutils.commons.models.MessageContentType

/**
 * A chat message; one with an image carries it in image and shows it through getImageUrl.
 */
class Message(
    private val id: String,
    private val user: User,
    private val text: String?,
    private val createdAt: Date
) : IMessage, MessageContentType.Image {
    var image: Image? = null

    override fun getId(): String = id

    override fun getText(): String? = text

    override fun getCreatedAt(): Date = createdAt

    override fun getUser(): User = user

    override fun getImageUrl(): String? = image?.url

    class Image(val url: String)
}
