/*
 * Pairs a piece of text with its integer count and an optional room name.
 */
package me.hello.chatbot.analyze

data class AnalyzeData(
    val text: String,
    val count: Int,
    val roomName: String = ""
)
