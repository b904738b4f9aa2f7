/*
 * Request body for one chat turn; action and model have defaults, and the conversation id is
 * optional.
 */
package me.hello.chatbot.gpt.data

data class GPTChatReq(
    val action: String = "next",
    val conversation_id: String? = null,
    val messages: List<GPTMessage>,
    val parent_message_id: String,
    val model: String = "text-davinci-002-render-sha",
)
