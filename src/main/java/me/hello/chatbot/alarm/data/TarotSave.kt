/*
 * A date and name pair, Serializable so Java serialization can write it.
 */
package me.hello.chatbot.alarm.data

import java.io.Serializable

data class TarotSave(
    val date: String,
    val name: String
) : Serializable
