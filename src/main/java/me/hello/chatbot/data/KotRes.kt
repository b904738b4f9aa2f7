/*
 * Serializable result holding a running flag, a JSON string and two model names.
 */
package me.hello.chatbot.data

import java.io.Serializable

data class KotRes(
    val isRunnig:      Boolean,
    val json :         String,
    val basic_model:   String,
    val premium_model: String
) : Serializable
