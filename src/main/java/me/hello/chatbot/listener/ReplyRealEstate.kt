/*
 * Answers the real-estate command in one of four ways, chosen in order: the list of all provinces,
 * the districts of a named province, today's deals for a region or for all regions, or the guide.
 * The deals come from todayDeals. It reads today's rows from chattingDao and fetches, stores and
 * uses new ones only when none are stored, so only the first request of a day makes the network
 * call.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import java.net.URL
import java.util.Date
import me.hello.chatbot.billing.Constants
import me.hello.chatbot.extensions.findSiGunGuFromSiDo
import me.hello.chatbot.extensions.isContainSiDo
import me.hello.chatbot.extensions.isContainSiGunGu
import me.hello.chatbot.extensions.isInSiDo
import me.hello.chatbot.extensions.totalSiDoList
import me.hello.chatbot.persistence.ChattingDao
import me.hello.chatbot.realestate.RealEstateRes
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.changeUnit2
import me.hello.chatbot.util.convertToRealEstate
import me.hello.chatbot.util.getRealEstateUrl
import me.hello.chatbot.util.getTodayDanJinfos

/**
 * "만능톡 오늘의실거래 <시/구>|전체|지역 리스트|<시도> 리스트": today's deals (fetched once a day and kept in
 * chatting.db) of the region, highest sale first, or the region names; an unknown region gets the guide.
 */
fun replyRealEstate(
    context: Context, text: String, act: NotificationCompat.Action?, act2: Notification.Action?, chattingDao: ChattingDao
): Boolean {
    if (!SharedHelper.getRealestateSwitch() || !text.startsWith(Constants.CHAT_REALESTATE_COMMAND)) return false
    val target = text.removePrefix(Constants.CHAT_REALESTATE_COMMAND).trim()
    // sido differs from target only when the text ends in " 리스트". For example, "서울특별시 리스트" gives
    // the sido 서울특별시, which isInSiDo then checks.
    val sido = target.removeSuffix(" 리스트")
    val reply = when {
        text == Constants.CHAT_REALESTATE_COMMAND_SIDO_LIST -> totalSiDoList().joinToString("\n")
        sido != target && isInSiDo(sido) -> findSiGunGuFromSiDo(sido).joinToString("\n")
        text == Constants.CHAT_REALESTATE_COMMAND_TOTAL || (target.isNotEmpty() && (isContainSiDo(target) || isContainSiGunGu(target))) ->
            try {
                // The total uses an empty region because every sigungu contains the empty string
                // in the filter below.
                todayDeals(if (text == Constants.CHAT_REALESTATE_COMMAND_TOTAL) "" else target, chattingDao)
            } catch (e: Exception) {
                return true
            }
        else -> Constants.CHAT_REALESTATE_COMMAND_GUIDE
    }
    sendSimpleMessage(context, act, act2, reply)
    return true
}

private fun todayDeals(region: String, chattingDao: ChattingDao): String {
    val today = SharedHelper.getSimpleDateFormat().format(Date())
    // If a fetch returns no rows, nothing is stored, so the next request fetches again.
    val items = chattingDao.getRealEstates(today).ifEmpty {
        getTodayDanJinfos(URL(getRealEstateUrl(today)).readText(), today).also { chattingDao.insertAllRealEstate(it) }
    }
    val deals = convertToRealEstate(items.toMutableList()).filter { it.sigungu.contains(region) }
    val title = "[오늘의 실거래] ${region.ifEmpty { "전체" }} ${deals.size}건"
    // The title counts every matching deal, but only the first ten are listed, numbered from 1.
    return deals.take(10).withIndex().joinToString("\n", "$title\n\n") { (index, deal) ->
        "${index + 1}. ${deal.sigungu} ${deal.danji} ${deal.exclu_area}㎡ ${deal.transaction.floor}층 ${deal.amountText()}"
    }
}

private fun RealEstateRes.amountText(): String = with(transaction) {
    when {
        // A non-empty sale amount marks a sale, and after that a non-empty monthly rent. Anything
        // else is shown as a jeonse deposit.
        sale_amount.isNotEmpty() -> "매매 ${sale_amount.changeUnit2()}"
        month_lease_amount.isNotEmpty() -> "월세 $month_lease_amount"
        else -> "전세 ${year_lease_amount.changeUnit2()}"
    }
}
