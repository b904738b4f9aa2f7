/*
 * Builds the daily data URL, parses the fetched JSON into TodayDanjiItem entries stamped with the
 * given date, and maps them to RealEstateRes rows.
 */
package me.hello.chatbot.util

import com.google.gson.Gson
import me.hello.chatbot.extensions.toSafeInt

import me.hello.chatbot.realestate.RealEstateRes
import me.hello.chatbot.realestate.TodayDanjiInfos
import me.hello.chatbot.realestate.TodayDanjiItem

/**
 * The base comes from SharedHelper under realestate_url, with a fallback default, and the date is
 * appended as today plus yyyymmdd plus .json.
 */
fun getRealEstateUrl(yyyymmdd: String) = SharedHelper.getServiceUrl("realestate_url", "http://realestate-data.example") + "/today$yyyymmdd.json"

@Throws(Exception::class)
fun getTodayDanJinfos(result: String?, today: String): List<TodayDanjiItem> {
    // Null or empty input gives an empty list, while Gson parse failures are rethrown to the
    // caller.
    return if (result == null || result.isEmpty()) {
        mutableListOf()
    } else {
        try {
            val danjiInfos: TodayDanjiInfos = Gson().fromJson<TodayDanjiInfos>(result, TodayDanjiInfos::class.java)
            // TodayDanjiInfos is iterated and returned as the list itself, so each returned item
            // carries today in updateDate.
            for (item in danjiInfos) {
                item.updateDate = today
            }
            danjiInfos
        } catch (e:Exception) {
            throw e
        }
    }
}
fun convertToRealEstate(danjiInfos:MutableList<TodayDanjiItem>): List<RealEstateRes> =
    danjiInfos.map { RealEstateRes().from(it) }.toMutableList().apply {
        // Orders by sale amount, highest first; lease rows have no sale amount and count as 0.
        sortByDescending { it.transaction.sale_amount.toSafeInt() }
    }
