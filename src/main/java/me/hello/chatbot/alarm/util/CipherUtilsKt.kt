/*
 * Holds the string whose bytes CipherUtils turns into its AES key.
 */
package me.hello.chatbot.alarm.util

const val test_value = "AES_KEY_16_BYTES"
