package me.hello.chatbot.gpt

/**
 * In milliseconds, so 30 seconds.
 */
const val CONNECTION_TIMEOUT = 30_000L

const val c = "HChx3frbt++"
const val d = "AwvZ3LWi"
const val e = "STaoQ+IMJ"
