/*
 * Message body: a content type, text by default, and its text parts.
 */
package me.hello.chatbot.gpt.data

data class GPTContent(
    val content_type: String = "text",
    val parts: List<String> = emptyList()
)
