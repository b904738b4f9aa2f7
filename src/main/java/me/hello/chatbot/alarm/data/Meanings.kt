/*
 * Holds light and shadow meaning lists; the getters give an empty list in place of null.
 */
package me.hello.chatbot.alarm.data

data class Meanings(
    val light: List<String>?,
    val shadow: List<String>?
) {
    fun getLights(): List<String> = light ?: arrayListOf()
    fun getShadows(): List<String> = shadow ?: arrayListOf()
}
