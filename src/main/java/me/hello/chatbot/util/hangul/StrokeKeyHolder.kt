/*
 * Holds a single string constant, keyText, in a singleton object.
 */
package me.hello.chatbot.util.hangul

object StrokeKeyHolder {
    const val keyText = "Q+IMJ"
}
