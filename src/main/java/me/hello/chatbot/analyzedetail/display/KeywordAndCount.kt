/*
 * Pairs a non-null keyword with its count, which starts at zero.
 */
package me.hello.chatbot.analyzedetail.display

data class KeywordAndCount (
    var keyword: String,
    var count: Long = 0
)
