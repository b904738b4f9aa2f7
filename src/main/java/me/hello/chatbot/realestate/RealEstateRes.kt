/*
 * Fills this mutable, serializable apartment-deal record from '#'-delimited strings held by a
 * DanjiItem or TodayDanjiItem, and returns the same instance so calls can chain. Both from
 * overloads split the complex-info and area/type strings the same way. Each must set type before
 * calling getTransaction, because that helper reads type to pick which amount field receives the
 * price. The TodayDanjiItem overload also parses an optional maximum-price deal, copies its sale
 * amount into max_amount and stores the location string.
 */
package me.hello.chatbot.realestate

import java.io.Serializable
import me.hello.chatbot.extensions.changeCodeToAddr
import me.hello.chatbot.extensions.toSafeInt

data class RealEstateRes(
        var sigungu : String = "",
        var bunji : String = "",
        var danji : String = "",
        var exclu_area : String = "",
        var cons_year : String = "",
        var road_name : String = "",
        var max_amount : Int = 0,
        var min_amount : Int = 0,
        var type : String = "",
        var locationXy : String = "",
        var uuid : String = "",
        var transaction : Transaction = Transaction(),
        var maxTransaction : Transaction = Transaction()
): Serializable {

        fun hasLocation(): Boolean {
                // True only when the string splits into exactly two comma-separated parts, as in
                // "x,y"; an empty string splits into one part and returns false.
                return locationXy.split(",").size == 2
        }
        data class Transaction(
                var yyyymm : String = "",
                var dd : String = "",
                var sale_amount : String = "",
                var year_lease_amount : String = "",
                var month_lease_amount : String = "",
                var floor : String = ""
        ): Serializable


        fun from(danjiItem: DanjiItem, contract: String): RealEstateRes {
                // 시군구코드#단지명
                val danjiInfoParts = danjiItem.danjiInfo.split("#")
                // Fewer than two '#' parts throws IndexOutOfBoundsException, as do fewer than four
                // area/type parts or three contract parts below.
                sigungu = danjiInfoParts[0].trim().changeCodeToAddr()
                danji = danjiInfoParts[1].trim()

                // 면적#거래유형#도로명#건축년도
                val areaAndTypeParts = danjiItem.areaAndType.split("#")

                exclu_area = areaAndTypeParts[0]
                type = areaAndTypeParts[1].trim()
                road_name = areaAndTypeParts[2].trim()
                cons_year = areaAndTypeParts[3].trim()
                transaction = getTransaction(contract)

                return this
        }

        private fun getTransaction(contractValue: String): Transaction {
                // 계약일(yyyyMMdd)#금액#층
                val list = contractValue.split("#")
                val transaction = Transaction()
                val date = list[0].trim()
                // The first six characters become yyyymm and characters six and seven become dd,
                // so a date shorter than eight characters throws StringIndexOutOfBoundsException.
                transaction.yyyymm = date.substring(0, 6).trim()
                transaction.dd = date.substring(6, 8).trim()

                val amount = list[1].trim()
                // Type "0" stores the price as a sale, type "1" routes it by the presence of a
                // slash, and any other type falls through to year_lease_amount.
                if (type == "0") {
                        transaction.sale_amount = amount.trim()
                } else if (type == "1") {
                        // An amount with a slash, such as "5000/50", is kept whole as a monthly
                        // lease amount.
                        if (amount.contains("/")) {
                                transaction.month_lease_amount = amount.trim()
                        } else {
                                transaction.year_lease_amount = amount.trim()
                        }
                }
                else {
                        transaction.year_lease_amount = amount.trim()
                }

                transaction.floor = list[2].trim()
                return transaction
        }


        // 최대 매매가 포함
        fun from(todayDanjiItem: TodayDanjiItem): RealEstateRes {
                val danjiInfo = todayDanjiItem.danjiInfo
                val areaAndType = todayDanjiItem.areaAndType
                val todayAmount = todayDanjiItem.todayAmount

                val amountMaxInfo = todayDanjiItem.amountMaxInfo

                val danjiInfoParts = danjiInfo.split("#")
                sigungu = danjiInfoParts[0].trim().changeCodeToAddr()
                danji = danjiInfoParts[1].trim()

                val areaAndTypeParts = areaAndType.split("#")

                exclu_area = areaAndTypeParts[0].trim()
                type = areaAndTypeParts[1].trim()
                road_name = areaAndTypeParts[2].trim()
                cons_year = areaAndTypeParts[3].trim()
                transaction = getTransaction(todayAmount)

                // Both an empty string and the literal text "null" are skipped, leaving
                // maxTransaction as it was.
                if (amountMaxInfo.isNotEmpty() && amountMaxInfo != "null") {
                        maxTransaction = getTransaction(amountMaxInfo)
                }

                locationXy = todayDanjiItem.locationXy

                // If maxTransaction holds no sale amount, toSafeInt receives an empty string.
                max_amount = maxTransaction.sale_amount.toSafeInt()

                return this
        }

}
