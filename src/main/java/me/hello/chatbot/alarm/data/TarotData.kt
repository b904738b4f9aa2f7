/*
 * A parsed deck: a description plus a card list that merging appends to.
 */
package me.hello.chatbot.alarm.data

data class TarotData(
    val description: String,
    val cards: MutableList<TarotCard>
)
