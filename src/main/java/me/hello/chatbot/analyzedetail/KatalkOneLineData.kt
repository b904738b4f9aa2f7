/*
 * Parses one chat-export line in two stages. The secondary constructor splits off the leading
 * timestamp and resolves it to a Date through getTypeAndDate, which is enough for isValidDate
 * filtering and getDayOfWeekString. keepParse later fills the sender, cleaned text, date parts and
 * hour from the same split. Both stages swallow exceptions, leaving defaults on malformed lines.
 */
package me.hello.chatbot.analyzedetail

import java.text.Format
import java.util.Date
import java.util.Locale
import me.hello.chatbot.util.colonString
import me.hello.chatbot.util.commaSpaceString
import me.hello.chatbot.util.getTypeAndDate
import me.hello.chatbot.util.removeOddText
import org.apache.commons.lang3.time.FastDateFormat

data class KatalkOneLineData(
    var year:String="",
    var month:String="",
    var day:String="",
    var hour:Int=0,
    var min:String="",
    var userName:String="",
    var chatting:String="",
    var originMessage:String="",
    var currentTime:String="",
    var parseKoreaDate : Date? = null,
    var messageSplit: List<String> = ArrayList()
    ) {
    var sdf: Format = FastDateFormat.getInstance("E", Locale.KOREAN)

    constructor(message:String, type:Int, format: FastDateFormat):this() {
        originMessage = message
        try {
            // limit = 2 keeps any later commaSpaceString inside the message body in element 1.
            messageSplit = message.split(commaSpaceString,limit = 2)
            currentTime = messageSplit[0].trim()
            parseKoreaDate = getTypeAndDate(type, currentTime, format).second
        } catch (e: Exception) {
        }
    }

    fun getDayOfWeekString(): String { return sdf.format(parseKoreaDate) + "요일" }

    /**
     * Inclusive range check; false when the line's date or the start bound is null.
     */
    fun isValidDate(wantStartDate: Date?, wantEndDate: Date?) : Boolean { val parseKoreaDate = parseKoreaDate; return (parseKoreaDate != null) && (wantStartDate != null) && (wantStartDate <= parseKoreaDate) && (parseKoreaDate <= wantEndDate) }

    /**
     * Needs the message constructor first; a failure partway leaves earlier fields set.
     */
    fun keepParse() {
        try {
            val colonSplitList = messageSplit[1].split(colonString,limit = 2)
            userName = colonSplitList[0].trim()
            val chattingBefore = colonSplitList[1]

            chatting = removeOddText(chattingBefore.trim())

            currentTime.split(" ").apply {
                year = get(0).trim()
                month = get(1).trim()
                day = get(2).trim()
            }

            val idx = currentTime.indexOf(colonString)
            val hourString = currentTime.substring(idx - 2, idx)

            // PM with 12 gives 12, 12 without PM gives 0, and PM 3 gives 15.
            val hourIntBefore = hourString.trim().toInt()

            // "오후" marks PM; shift those hours to 24-hour form (12 o'clock counts as 0 first)
            hour = if (currentTime.contains("오후")) hourIntBefore % 12 + 12 else hourIntBefore % 12

        } catch (e: Exception) { }
    }
}
