/*
 * Holds one saved chat record and exposes its stored fields through read-only accessors. It also
 * turns the wanted start and end Date values into display strings using the shared
 * yyyy_mm_dd_format formatter.
 */
package me.hello.chatbot.analyzedetail

import java.util.Date
import me.hello.chatbot.util.yyyy_mm_dd_format

data class KakaotalkChatInfo(
    var dateCreated: Date? = null,
    var chatType: Int = 0,
    var strDate: String,
    var strFilePath: String = "",
    var strMemberList: String? = null,
    var strPath: String? = null,
    var wantStartDate: Date = Date(),
    var wantEndDate: Date = Date()
) {

    val date: String
        get() = strDate

    val type: Int
        get() = chatType

    val path: String?
        get() = strPath

    val filePath: String
        get() = strFilePath

    fun getMemberList(): String? {
        return strMemberList
    }

    /**
     * Both ends go through the same formatter, so the two strings share one layout; if no dates
     * are passed, both default to the moment the record was created.
     */
    fun getFormattedDate(): Pair<String, String> {
        val startDate = yyyy_mm_dd_format.format(wantStartDate)
        val endDate = yyyy_mm_dd_format.format(wantEndDate)

        return Pair(startDate, endDate)
    }
}
