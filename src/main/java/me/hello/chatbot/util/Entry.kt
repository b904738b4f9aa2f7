package me.hello.chatbot.util

/** One forecast time (`<data>`) of the KMA zone RSS feed, read by getWeatherData. */
data class Entry(
    val tmx: String?,
    val tmn: String?,
    val wfKor: String?,
    val reh: String?,
    val hour: String?,
    val pubDate: String?,
    val category: String?,
    val temp: String?
)
