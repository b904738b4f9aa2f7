/*
 * One parsed reply: a message, its conversation id and a nullable error.
 */
package me.hello.chatbot.gpt.data

data class GPTChatResponse(
    val message: GPTMessage,
    val conversation_id: String,
    val error: String?,
)
