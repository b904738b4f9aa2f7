/*
 * Pairs a user name with its count, which defaults to zero.
 */
package me.hello.chatbot.analyzedetail.display

data class NameAndCount(
    var userName: String = "",
    var count: Long = 0
)
