/*
 * Reads tarot deck JSON from the app's assets and parses it with Gson into TarotData. One overload
 * loads a single language; the other merges all three language files into one deck. Either returns
 * null when an asset cannot be read.
 */
package me.hello.chatbot.alarm.data

import android.content.Context
import com.google.gson.Gson
import java.io.IOException

fun loadTarotData(context: Context, lang: String): TarotData? {
    // Only "ko" and "ja" select their own file; any other code falls back to the English file.
    val path = when(lang) {
        "ko" -> "tarot/tarot_kr.json"
        "ja" -> "tarot/tarot_jp.json"
        else -> "tarot/tarot_en.json"
    }
    return try {
        val json = context.assets.open(path).bufferedReader().use { it.readText() }
        Gson().fromJson(json, TarotData::class.java)
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

fun loadTarotData(context: Context): TarotData? {
    return try {
        val koData = context.assets.open("tarot/tarot_kr.json").bufferedReader().use { it.readText() }
        val jpData = context.assets.open("tarot/tarot_jp.json").bufferedReader().use { it.readText() }
        val enData = context.assets.open("tarot/tarot_en.json").bufferedReader().use { it.readText() }

        val gson = Gson()
        // The Korean object is the base, so its description is kept, and its card list holds the
        // Korean, Japanese, then English cards.
        val data = gson.fromJson(koData, TarotData::class.java)
        data.cards.addAll(gson.fromJson(jpData, TarotData::class.java).cards)
        data.cards.addAll(gson.fromJson(enData, TarotData::class.java).cards)
        data
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}
