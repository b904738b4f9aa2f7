package me.hello.chatbot.chatroom

import android.content.SharedPreferences
import me.hello.chatbot.util.SharedHelper

/**
 * SharedHelper opens its preferences once per JVM, so what one test wrote stays for the next: this
 * empties them (then writes [settings]) through the very instance SharedHelper reads.
 */
fun resetSharedHelper(vararg settings: Pair<String, String>) {
    val field = SharedHelper::class.java.getDeclaredField("prefsDelegate").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val prefs = (field.get(null) as Lazy<SharedPreferences>).value
    prefs.edit().clear().apply { settings.forEach { (key, value) -> putString(key, value) } }.commit()
}
