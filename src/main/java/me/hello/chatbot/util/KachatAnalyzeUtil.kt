package me.hello.chatbot.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import org.apache.commons.lang3.time.FastDateFormat
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

const val RESULT_TYPE_USERLIST = 1
const val RESULT_TYPE_KEYWORD = 2
const val RESULT_TYPE_USERDETAIL = 3
const val RESULT_TYPE_DATE = 4
/**
 * SharedPreferences file name and key under which getUserUUID keeps its generated id.
 */
const val PREF_NAME = "pref_name"
const val PREF_UUID = "pref_uuid"
const val AD_TEST_MODE = false

var ORDERBY_ASC = 0  // 오름차순
var ORDERBY_DESC = 1 // 내림차순

/**
 * Zero-padded Korean date formatter, e.g. 2024년 06월 02일, used by parseKoreaDate.
 */
val simpleKorDateFormat = SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA)
val yyyy_mm_dd_format = SimpleDateFormat("yyyy-MM-dd", Locale.KOREA)
val yyyy_mm_dd_hh_mm_format = SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.KOREA)
val colonString: String = ":"
/**
 * A regex string rather than a compiled Pattern, matching runs of whitespace when passed to split
 * or replace.
 */
val emptySpacePattern = "\\s+"
/**
 * Separator between sender and message in a chat line, tested by hasSpaceColon and the
 * message-line checks.
 */
val spaceColonString: String = " : "
val commaSpaceString: String = ", "
val commaString: String = ","
/**
 * Parses mobile export dates like "2024년 6월 2일 오전 11:42". h runs from 1 to 12, and a reads 오전/오후.
 */
private val simpleDateFormat =  SimpleDateFormat("yyyy년 M월 d일 a h:mm", Locale.KOREA)
/**
 * 24-hour format such as 2024-06-02 13:05, used for files under KAnalyzer/PC (type 2).
 */
private val pcDateFormat =  SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA) // PC 버전 날짜 형식

/**
 * Picks the checker by API level: PermissionChecker below 23, ContextCompat from 23 on; either way
 * only a granted result gives true.
 */
fun isPermissionGranted(context: Context, permission: String): Boolean {
    return if (Build.VERSION.SDK_INT < 23) {
        PermissionChecker.checkSelfPermission(context, permission) ==
                PermissionChecker.PERMISSION_GRANTED
    } else {
        ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }
}

/**
 * A missing or empty stored value makes the first call create a random UUID and store it, so later
 * calls return the same string.
 */
fun getUserUUID(context: Context): String {
    val sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    val uuid = sp.getString(PREF_UUID, "")
    return if (uuid.isNullOrEmpty()) {
        // 처음 호출 시 UUID를 만들어 저장
        val newUuid = UUID.randomUUID().toString()
        val editor = sp.edit()
        editor.putString(PREF_UUID, newUuid)
        // apply() writes asynchronously, so the new id is returned directly instead of being read
        // back.
        editor.apply()
        newUuid
    } else {
        uuid
    }
}

/**
 * Width in dp is pixels divided by density, e.g. 1080 px at density 2.75 gives about 392.7.
 */
fun getDeviceWidthDPI(context: Context): Float {
    val metrics: DisplayMetrics = context.resources.displayMetrics
    return (metrics.widthPixels / metrics.density)
}

fun getDeviceWidth(context: Context): Int {
    val metrics: DisplayMetrics = context.resources.displayMetrics
    return metrics.widthPixels
}

/**
 * Pads a one-character part with 0, e.g. 6 becomes 06, so month and day keep fixed width; longer
 * or empty strings pass through.
 */
private fun fillZeroIfLength1(str: String): String {
    return if (str.length == 1) {
        "0$str"
    } else {
        str
    }
}

/**
 * Turns 2024년 6월 2일 into 2024-6-2; callers pad the month and day afterwards.
 */
private fun yyyy_mm_dd(str: String): String {
    return str
        .replace("년 ", "-")
        .replace("월 ", "-")
        .replace("일", "")
        .trim()
}

/**
 * Compares dates as yyyyMMdd numbers: 2024년 6월 2일 gives 20240602 and 2024년 12월 1일 gives 20241201,
 * so the first is before. Equal dates give false, and any exception, such as a missing part or
 * non-digit text, also gives false.
 */
fun isDateBefore(firstDate: String, secondDate: String): Boolean {
    return try {
        var firstDate = yyyy_mm_dd(firstDate).split("-").toTypedArray()
        var secondDate = yyyy_mm_dd(secondDate).split("-").toTypedArray()
        firstDate[1] = fillZeroIfLength1(firstDate[1]) // 5-9 => 09
        firstDate[2] = fillZeroIfLength1(firstDate[2])
        secondDate[1] = fillZeroIfLength1(secondDate[1])
        secondDate[2] = fillZeroIfLength1(secondDate[2])
        // TextUtils.join concatenates with no separator, so the padding above is what keeps
        // numeric order equal to date order.
        val firstDateNumber = Integer.parseInt(TextUtils.join(
            "",
            firstDate
        ))
        val secondDateNumber = Integer.parseInt(
            TextUtils.join(
                "",
                secondDate
            ))
        firstDateNumber < secondDateNumber
    } catch (e: Exception) {
        false
    }
}

/**
 * Same steps as isDateBefore with > instead; equal or malformed dates give false, so a false here
 * does not mean the first date is before.
 */
fun isDateAfter(firstDate: String, secondDate: String): Boolean {
    return try {
        var firstDate = yyyy_mm_dd(firstDate).split("-").toTypedArray()
        var secondDate = yyyy_mm_dd(secondDate).split("-").toTypedArray()
        firstDate[1] = fillZeroIfLength1(firstDate[1]) // 5-9 => 09
        firstDate[2] = fillZeroIfLength1(firstDate[2])
        secondDate[1] = fillZeroIfLength1(secondDate[1])
        secondDate[2] = fillZeroIfLength1(secondDate[2])
        val firstDateNumber = Integer.parseInt(TextUtils.join(
            "",
            firstDate
        ))
        val secondDateNumber = Integer.parseInt(
            TextUtils.join(
                "",
                secondDate
            )
        )
        firstDateNumber > secondDateNumber
    } catch (e: Exception) {
        false
    }
}
/**
 * Rounds to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px.
 */
fun dpToPx(context: Context, dp: Int): Int {

    val density: Float = context.applicationContext.resources.displayMetrics.density

    return Math.round(dp.toFloat() * density)

}

/**
 * SimpleDateFormat.parse throws ParseException when the text cannot be parsed.
 */
fun parseKoreaDate(targetDate: String): Date {
    return simpleKorDateFormat.parse(targetDate)
}


/**
 * Uses the device's default locale, unlike the Korean-locale formatters above, and formats the
 * current moment.
 */
fun getCurrentDateTime(pattern: String): String? {
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(Date())
}

/**
 * Counts each string, e.g. [a, b, a] gives {a=2, b=1}; an empty list gives an empty map.
 */
fun analyzeFrequentWordCount(list: ArrayList<String>): Map<String, Long?> {
    return HashMap<String, Long?>().apply {
        list.forEach {
            if (this.containsKey(it)) {
                this[it] = this[it]?.plus(1)
            } else {
                this[it] = 1L
            }
        }
    }
}

/**
 * Returns the first match found anywhere in text, or an empty string when there is none; the regex
 * is compiled on every call.
 */
fun extractPattern (text: String, pattern : String ): String {
    val matcher = Pattern.compile(pattern).matcher(text)
    if (matcher.find()) {
        return matcher.group()
    }
    return ""
}

/**
 * Returns the timestamp prefixes of the first and last message lines. The forward pass skips two
 * lines and then stops at the first line passing the three message checks. The second pass applies
 * the same checks to lines read through ReverseLineInputStream. A side with no matching line
 * yields an empty string.
 */
fun getStartDateAndEndDate(filePath: String): Pair<String, String> {
    // 시작하는 날짜를 가져 와야한다.
    val file = File(filePath)
    val stream = FileInputStream(file)

    val reader = InputStreamReader(stream)
    var bufferedReader: BufferedReader? = BufferedReader(reader)

    var firstLine : String?
    bufferedReader?.readLine()
    bufferedReader?.readLine()
    val pattern = Pattern.compile("^[\\d]{4}년 [\\d]{1,2}월 [\\d]{1,2}일 오[전|후] [\\d]{1,2}:[\\d]{1,2},")
    var line = bufferedReader?.readLine()
    while (line != null) {
        // All three tests must hold: a comma-space, the space-colon separator, and the date prefix
        // at the start of the line.
        if (line.contains(commaSpaceString) && line.contains(spaceColonString) && pattern.matcher(line).lookingAt()) {
            break
        }
        line = bufferedReader?.readLine()
    }
    firstLine = line ?: ""
    bufferedReader?.close()
    // 여기까지 처음 한 줄읽어 왔음

    var lastLine = ""
    val reverseLineReader: ReverseLineInputStream = ReverseLineInputStream(file)
    bufferedReader = BufferedReader(InputStreamReader(reverseLineReader))

    var lastLineCheck = bufferedReader.readLine()
    while (lastLineCheck != null) {
        if (lastLineCheck.contains(commaSpaceString) && lastLineCheck.contains(spaceColonString) && pattern.matcher(lastLineCheck).lookingAt()) {
            break
        }
        lastLineCheck = bufferedReader.readLine()
    }
    lastLine = lastLineCheck ?: ""
    bufferedReader.close()

    // With the ^ anchor the match is the leading timestamp, trailing comma included, e.g. 2024년 6월
    // 2일 오전 11:42,.
    val startDate = extractPattern(firstLine, "^[\\d]{4}년 [\\d]{1,2}월 [\\d]{1,2}일 오[전|후] [\\d]{1,2}:[\\d]{1,2},")
    val endDate = extractPattern(lastLine, "^[\\d]{4}년 [\\d]{1,2}월 [\\d]{1,2}일 오[전|후] [\\d]{1,2}:[\\d]{1,2},")
    return startDate to endDate
}

/**
 * A path containing KAnalyzer/PC is used as the file itself; any other entry is treated as a
 * directory and the fixed chat file name is appended.
 */
fun getKatalkFilePath(it: File): String {
    return if (it.absolutePath.contains("KAnalyzer/PC")) {
        it.absolutePath
    } else {
        "${it.absolutePath}/KakaoTalkChats.txt"
    }
}

/**
 * The DualApp path gives type 1 and KAnalyzer/PC gives type 2 with the 24-hour format; anything
 * else gives type 0. The DualApp test runs first, so a path matching both is type 1.
 */
fun getTypeAndDate(it: File, dateInfo: String) : Pair<Int, Date> {
    return if (it.absolutePath.contains("DualApp/KakaoTalk/Chats")) {
        1 to parseKachatDate(simpleDateFormat, dateInfo)
    } else if (it.absolutePath.contains("KAnalyzer/PC")) {
        2 to parseKachatDate(pcDateFormat, dateInfo)
    } else {
        0 to parseKachatDate(simpleDateFormat, dateInfo)
    }
}

/**
 * The type is taken as given; types other than 1 and 2 are parsed with the supplied FastDateFormat
 * after the save-date label is stripped.
 */
fun getTypeAndDate(type: Int, dateInfo: String, format: FastDateFormat) : Pair<Int, Date> {
    val parsedDate =
        if (type == 1) {
            parseKachatDate(simpleDateFormat, dateInfo)
        } else if (type == 2) {
            parseKachatDate(pcDateFormat, dateInfo)
        } else {
            val date = dateInfo.replace("저장한 날짜 : ", "").trim()
            format.parse(date)
        }
    return type to parsedDate
}

/**
 * Strips the 저장한 날짜 : label and trims, e.g. 저장한 날짜 : 2024-06-02 13:05 becomes 2024-06-02 13:05;
 * ParseException reaches the caller.
 */
fun parseKachatDate(dateFormat: SimpleDateFormat, dateInfo: String): Date {
    val date = dateInfo.replace("저장한 날짜 : ", "").trim()
    return dateFormat.parse(date)
}

private fun hasSpaceColon(bodyLine: String): Boolean {
    return bodyLine.contains(spaceColonString)
}
/**
 *  여기서 날짜 확인
 */
fun isNotKatalkMessagePatten(bodyLine: String): Boolean {
    // 2024년 6월 2일 오전 11:42, id : 메시지
    val pattern = Pattern.compile("^[\\d]{4}년 [\\d]{1,2}월 [\\d]{1,2}일 오[전|후] [\\d]{1,2}:[\\d]{1,2},")
    // True when at least one check fails; only a line starting with a timestamp and holding both
    // separators counts as a message.
    return !(bodyLine.contains(commaSpaceString) && hasSpaceColon(bodyLine) && pattern.matcher(bodyLine).lookingAt() )
}



/**
 * Parses a mobile timestamp into epoch millis in the default time zone; null, empty or unparsable
 * input gives 0, and parse errors are printed.
 */
@SuppressLint("SimpleDateFormat")
fun getTimeMillis(time: String?): Long {
    if (!time.isNullOrEmpty()) {
        try {

            val sdf = SimpleDateFormat("yyyy년 M월 d일 a h:mm", Locale.KOREA)
            val date = sdf.parse(time)
            return date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    } else {
        return 0
    }
    return 0
}

/**
 * Adds one to userName's count under the day key, creating the inner map on first use; e.g. two
 * calls for the same day and user leave 2.
 */
fun updateMapCount(mapUserChatCount_Day: MutableMap<String, MutableMap<String, Long>>, year_month_day: String, userName: String) {
    if (mapUserChatCount_Day.containsKey(year_month_day)) {
        val userCounts = mapUserChatCount_Day[year_month_day] ?: HashMap()
        if (userCounts.containsKey(userName)) {
            userCounts[userName] = (userCounts[userName]!! + 1)
        } else {
            userCounts[userName] = 1L
        }
        mapUserChatCount_Day[year_month_day] = userCounts
    } else {
        val userCounts = HashMap<String, Long>()
        userCounts[userName] = 1
        mapUserChatCount_Day[year_month_day] = userCounts
    }
}

/**
 * Removes the keys :, = and | from the passed map in place, then returns a new map without keys
 * containing a double quote, which stay in the argument.
 */
fun <T> removeOddText(map: MutableMap<String, T>) : MutableMap<String, T> {
    map.remove(":")
    map.remove("=")
    map.remove("|")

    return map.filter {
        val key = it.key
        !key.contains("\"")
    }.toMutableMap()
}

/**
 * Emoticon, hidden and deleted notices become bracketed tags. Kick, join and leave notices are
 * blanked, and a date such as 2024년 6월 is removed along with everything after it on its line.
 */
fun removeOddText(message: String) : String {
    var input = message.replace("이모티콘", "[이모티콘]")
        .replace("채팅방 관리자가 메시지를 가렸습니다.", "[메세지_가려짐]")
        .replace("삭제된 메시지입니다.", "[삭제]")

    // The greedy .+ takes everything before the notice on that line, so the whole line up to the
    // notice is deleted.
    val kickedOutPattern = Regex("(.+을 내보냈습니다\\.)")
    input = kickedOutPattern.replace(input, "")

    val joinedPattern = Regex("(.+이 들어왔습니다\\.)")
    input = joinedPattern.replace(input, "")

    val leftPattern = Regex("(.+이 나갔습니다\\.)")
    input = leftPattern.replace(input, "")

    // Without a multiline flag $ anchors at the end of input, so everything from 샵검색: onward
    // becomes one tag.
    val sharpSearchPattern = Regex("(샵검색: .+$)")
    input = sharpSearchPattern.replace(input, "[샵검색]")

    input = input.replace("<사진 읽지 않음>", "[사진_전송]")

    val datePattern = Regex("([\\d]{4}년 [\\d]{1,2}월.+)")
    input = datePattern.replace(input, "")

    return input
}

/**
 * Appends a (time, content) pair to the user's list, creating the list on first use; entries keep
 * call order.
 */
fun updateListCount(mapUserChatList: MutableMap<String, MutableList<android.util.Pair<String, String>>>, currentTime: String, pureContent: String, userName: String) {
    if (mapUserChatList.containsKey(userName)) {
        val chatList = mapUserChatList[userName] ?: ArrayList()
        chatList.add(android.util.Pair(currentTime, pureContent))
        mapUserChatList[userName] = chatList
    } else {
        val chatList = ArrayList<android.util.Pair<String, String>>()
        chatList.add(android.util.Pair(currentTime, pureContent))
        mapUserChatList[userName] = chatList
    }
}

fun parseKachatDate() {
}
