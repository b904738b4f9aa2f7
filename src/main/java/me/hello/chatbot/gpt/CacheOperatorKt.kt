package me.hello.chatbot.gpt

/**
 * Pieces of CacheOperator.clearCacheKey.
 */
const val key_key = "eesm"
const val key_value = "12345"
