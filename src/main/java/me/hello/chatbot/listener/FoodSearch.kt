/*
 * Handles two food commands: a lunch pick for a place, and a search for restaurants serving a food
 * near a place. replyFoodSearch checks the food switch, matches the command prefix and builds the
 * reply from the game helpers. For the search it calls getFoodInfo, which reads the keyword search
 * JSON with a blocking URL read. Returning true marks the text as handled, even when no reply is
 * sent.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.listener.game.getFoodFindGuide
import me.hello.chatbot.listener.game.getFoodList
import me.hello.chatbot.listener.game.getRandomLunchFood
import me.hello.chatbot.util.SharedHelper

/** Kakao local keyword search: (place name, category, place link) of each place found for [query]. */
@Throws(IOException::class)
fun getFoodInfo(query: String): List<Triple<String, String, String>> {
    val url = SharedHelper.getServiceUrl("food_url", "https://dapi.kakao.com") +
        "/v2/local/search/keyword.json?query=" + URLEncoder.encode(query, "UTF-8")
    return JsonParser.parseString(URL(url).readText()).asJsonObject.getAsJsonArray("documents").map {
        val place = it.asJsonObject
        Triple(place["place_name"].asString, place["category_name"].asString, place["place_url"].asString)
    }
}

/** "만능톡 점심,<위치>" and "만능톡 맛집 <음식>,<위치>" behind the food switch; nothing found or a failed search gives no reply. */
fun replyFoodSearch(context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?): Boolean {
    if (!SharedHelper.getFoodSwitch()) return false
    val reply = try {
        if (text.startsWith(Constants.CHAT_LUNCH_RECOMMEND_COMMAND)) {
            // The empty default means a command with no comma gets the guide, instead of the whole
            // text being taken as the place.
            val place = text.substringAfter(",", "").trim()
            if (place.isEmpty()) Constants.CHAT_LUNCH_RECOMMEND_GUIDE_COMMAND else getRandomLunchFood(place)
        } else if (text.startsWith(Constants.CHAT_FOOD_FIND_COMMAND)) {
            val words = text.removePrefix(Constants.CHAT_FOOD_FIND_COMMAND).split(",").map { it.trim() }
            // For example, "<command> 김치찌개, 강남" splits into ["김치찌개", "강남"] and searches "김치찌개 강남".
            // One value, three values or an empty value gives the guide.
            if (words.size != 2 || words.any { it.isEmpty() }) getFoodFindGuide()
            else getFoodList(getFoodInfo("${words[0]} ${words[1]}"), words[1])
        } else {
            return false
        }
    } catch (e: Exception) {
        return true
    }
    if (reply.isNotEmpty()) sendSimpleMessage(context, act, act2, reply)
    return true
}
