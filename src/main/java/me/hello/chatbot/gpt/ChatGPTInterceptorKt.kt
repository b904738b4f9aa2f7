package me.hello.chatbot.gpt

/**
 * Lower-case on purpose: GptWebViewActivity looks them up with a case-sensitive map.
 */
const val AUTHORIZATION = "authorization"
const val COOKIE = "cookie"
const val USER_AGENT = "user-agent"
