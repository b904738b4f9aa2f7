/*
 * An immutable market entry holding an English name, a Korean name and a market string; equality
 * compares all three.
 */
package me.hello.chatbot.data.crypto

data class UpbitTickerResItem (
    val english_name: String,
    val korean_name: String,
    val market: String
)
