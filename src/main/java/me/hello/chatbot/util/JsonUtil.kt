package me.hello.chatbot.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson round trip of the values SharedHelper keeps as JSON text.
 */
object JsonUtil {
    private val gson = Gson()

    fun getToJson(value: Any): String = gson.toJson(value)

    fun <T> getFromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}
