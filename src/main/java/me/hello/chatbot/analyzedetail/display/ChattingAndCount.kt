/*
 * Holds a chat text, which may be null, with its count, defaulting to zero.
 */
package me.hello.chatbot.analyzedetail.display

data class ChattingAndCount (
    var chatting: String?,
    var count: Long = 0
)
