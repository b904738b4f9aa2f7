/*
 * Two reply-count constants: 10 tied to ads and 100000 as the free reply cap.
 */
package me.hello.chatbot.util

val AD_REPLY_COUNT = 10
val MAX_FREE_CAN_REPLY_COUNT = 100000
