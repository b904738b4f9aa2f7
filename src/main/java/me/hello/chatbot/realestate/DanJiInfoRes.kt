/*
 * Serializable response under a key, holding a DanjiInfo block of address and building strings
 * plus three Contract lists for yearly leases, monthly leases and sales, each entry carrying date,
 * amount, floor and ct_yyyymmdd.
 */
package me.hello.chatbot.realestate

import java.io.Serializable

data class DanJiInfoRes(
    var key: String,
    var danji_info: DanjiInfo,
    var year_lease_list: List<Contract>,
    var month_lease_list: List<Contract>,
    var sale_list: List<Contract>
) : Serializable {

    data class DanjiInfo(
        var sigungu: String,
        var bunji: String,
        var bonbun: String,
        var boobun: String,
        var danji: String,
        var road_name: String,
        var cons_year: String,
        var area: String
    ) : Serializable

    data class Contract(
        val date: String,
        val amount: String,
        var floor: String,
        var ct_yyyymmdd: String
    ) : Serializable
}
