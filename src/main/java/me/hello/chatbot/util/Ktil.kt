package me.hello.chatbot.util

/**
 * Cipher transformation in the algorithm/mode/padding form taken by
 * javax.crypto.Cipher.getInstance.
 */
const val fafa = "AES/ECB/PKCS5Padding"
