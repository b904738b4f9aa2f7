/*
 * Declares two top-level string constants in the crypto package.
 */
package me.hello.chatbot.data.crypto

const val firstConstant = "ewEGmZX6g5NS0S8NZ4"
const val secondConstant = "MIHLTFFacK2oWGUCiY"
