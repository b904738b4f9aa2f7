/*
 * Pairs a keyword with its tally, which starts at zero.
 */
package me.hello.chatbot.analyzedetail

data class KeywordAndCount(var keyword:String, var count:Long = 0)
