/*
 * Answers the weather command. It checks the region name, looks up its code, reads the forecast
 * feed through a URL stream that use closes, and parses it with getWeatherData. The reply opens
 * with the first entry's category and publish time and lists up to four entries.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import java.net.URL
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.getRegionCode
import me.hello.chatbot.util.getWeatherData
import me.hello.chatbot.util.getWeatherUrl
import me.hello.chatbot.util.hasRegion

/** "만능톡 날씨 <지역>": the KMA forecast of the region's zone; an unknown region gets the guide, a failed fetch no reply. */
fun replyWeather(context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?): Boolean {
    if (!SharedHelper.getWeatherSwitch() || !text.startsWith("${Constants.CHAT_WEATHER_COMMAND} ")) return false
    val region = text.removePrefix(Constants.CHAT_WEATHER_COMMAND).trim()
    if (!hasRegion(region)) {
        sendSimpleMessage(context, act, act2, Constants.CHAT_WEATHER_COMMAND_GUIDE)
        return true
    }
    val entries = try {
        URL(getWeatherUrl(getRegionCode(region))).openStream().use { getWeatherData(it) }
    } catch (e: Exception) {
        return true
    }
    // An empty parse result ends without a reply but still counts as handled.
    val first = entries.firstOrNull() ?: return true
    val hours = entries.take(4).joinToString("\n") { "${it.hour}시 ${it.wfKor} ${it.temp}℃ 습도 ${it.reh}%" }
    sendSimpleMessage(context, act, act2, "[$region 날씨] ${first.category}\n${first.pubDate} 발표\n\n$hours")
    return true
}
