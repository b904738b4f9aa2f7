/*
 * Answers chat commands that need no outside service: guide texts, name and phone compatibility,
 * rock-paper-scissors, the current time and food menu picks. Each function returns false when the
 * text is not its command or its switch is off. It returns true once it has handled the text,
 * replying through sendSimpleMessage. The two compatibility commands share replyPair, which
 * requires exactly two comma-separated values.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.listener.game.getFoodKind
import me.hello.chatbot.listener.game.getRandomFood
import me.hello.chatbot.listener.game.getRandomKindFood
import me.hello.chatbot.listener.game.getWinnerLoserCombination
import me.hello.chatbot.persistence.ChattingDao
import me.hello.chatbot.persistence.rockpaperscissor.RockPaperScissorData
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.hangul.getNameGungHabText
import me.hello.chatbot.util.hangul.getPhonGungHabText

/** The default command or a bare command word gets its guide text. */
fun getDefaultCommand(context: Context, act: NotificationCompat.Action?, act2: Notification.Action?, text: String): Boolean {
    val guide = Constants.getSimpleCommand(context, text)
    if (guide.isNullOrEmpty()) return false
    sendSimpleMessage(context, act, act2, guide)
    return true
}

/**
 * "명령 값1,값2" behind its switch: the text [result] gives for the two values, or the [guide] when no
 * two non-empty values follow the command or [result] throws on them.
 */
private fun replyPair(
    context: Context, act: NotificationCompat.Action?, act2: Notification.Action?, text: String,
    isOn: Boolean, command: String, guide: String, result: (String, String) -> String
): Boolean {
    // The trailing space in the check means a bare command word does not match here.
    if (!isOn || !text.startsWith("$command ")) return false
    // For example, "<command> 홍길동, 김철수" gives ["홍길동", "김철수"]. "<command> 홍길동" or "<command> a,,b"
    // gives null, and so the guide is sent.
    val values = text.removePrefix(command).split(",").map { it.trim() }.takeIf { it.size == 2 && it.none(String::isEmpty) }
    val reply = try {
        values?.let { result(it[0], it[1]) } ?: guide
    } catch (e: Exception) {
        guide
    }
    sendSimpleMessage(context, act, act2, reply)
    return true
}

fun getNameGungHab(context: Context, act: NotificationCompat.Action?, act2: Notification.Action?, text: String): Boolean =
    replyPair(context, act, act2, text, SharedHelper.getNameGungHab(), Constants.CHAT_NAME_GUNGHAP_COMMAND,
        Constants.CHAT_NAME_GUNGHAP_GUIDE, ::getNameGungHabText)

fun getPhoneGungHab(context: Context, act: NotificationCompat.Action?, act2: Notification.Action?, text: String): Boolean =
    replyPair(context, act, act2, text, SharedHelper.getPhoneGungHab(), Constants.CHAT_PHONE_GUNGHAP_COMMAND,
        Constants.CHAT_PHONE_GUNGHAP_GUIDE, ::getPhonGungHabText)

/** One game against the bot; the sender's totals, wins and losses are kept in chatting.db. */
fun replyRockPaperScissors(
    context: Context, text: String, username: String,
    act: NotificationCompat.Action?, act2: Notification.Action?, chattingDao: ChattingDao
): Boolean {
    if (!SharedHelper.getRockPaperScissor() || !text.startsWith("${Constants.CHAT_ROCKPAPERSCISSER_COMMAND} ")) return false
    val move = text.removePrefix(Constants.CHAT_ROCKPAPERSCISSER_COMMAND).trim()
    if (move !in listOf("가위", "바위", "보")) {
        sendSimpleMessage(context, act, act2, Constants.CHAT_ROCKPAPERSCISSER_GUIDE)
        return true
    }
    // The winner is compared below with the username. A different non-empty name counts as a loss,
    // and an empty one adds only to the total.
    val (winner, message) = getWinnerLoserCombination("만능톡", username, move)
    // Records are matched by sender name alone; when several rows share a name, the first is used.
    val stored = chattingDao.getRockpaperscisser().firstOrNull { it.user == username }
    val record = stored ?: RockPaperScissorData(user = username)
    record.total++
    if (winner == username) record.win++ else if (winner.isNotEmpty()) record.loose++
    if (stored == null) chattingDao.insertRockpaperscisser(record) else chattingDao.updateRockpaperscisser(record)
    sendSimpleMessage(context, act, act2, "$message\n\n$username 전적: ${record.total}전 ${record.win}승 ${record.loose}패")
    return true
}

fun replyTime(context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?): Boolean {
    // Only an exact match of the whole text counts, unlike the prefix checks elsewhere in this
    // file.
    if (text != Constants.CHAT_TIME_COMMAND) return false
    // The Korean characters are not pattern letters, so they print as they are. Under
    // Locale.KOREA, a gives 오전 or 오후, h is the 12-hour hour and m the unpadded minute. For
    // example, 14:05 prints 현재 시간은 오후 2시 5분 입니다.
    val now = SimpleDateFormat("현재 시간은 a h시 m분 입니다.", Locale.KOREA).format(Date())
    sendSimpleMessage(context, act, act2, now)
    return true
}

/** Menu picks from listener/game/FoodRecommend.kt, behind the food switch. */
fun replyFoodRecommend(context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?): Boolean {
    if (!SharedHelper.getFoodSwitch()) return false
    val reply = when (text) {
        Constants.CHAT_FOOD_RECOMMEND_COMMAND, Constants.CHAT_FOOD_RECOMMEND_COMMAND2 -> getRandomFood()
        Constants.CHAT_FOOD_KIND_COMMAND, Constants.CHAT_FOOD_KIND_COMMAND2 -> getFoodKind()
        // The command text itself is passed on, so getRandomKindFood picks the kind from the
        // command that was sent.
        Constants.CHAT_FOOD_INNER_COMMAND, Constants.CHAT_FOOD_OUTER_COMMAND, Constants.CHAT_FOOD_CHINESE_COMMAND,
        Constants.CHAT_FOOD_MEAT_COMMAND, Constants.CHAT_FOOD_FASTFOOD_COMMAND, Constants.CHAT_FOOD_SCHOOL_COMMAND -> getRandomKindFood(text)
        else -> return false
    }
    sendSimpleMessage(context, act, act2, reply)
    return true
}
