/*
 * One chat message with an id; its role defaults to user and its content to empty text.
 */
package me.hello.chatbot.gpt.data

data class GPTMessage(
    val id: String,
    val role: String = "user",
    val content: GPTContent = GPTContent()
)
