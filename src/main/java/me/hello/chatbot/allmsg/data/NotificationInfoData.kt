/*
 * Room entity holding one captured notification, with helpers that render it as a formatted
 * timestamp, a Korean-labelled multi-line summary, or one display title picked from fallback
 * fields.
 */
package me.hello.chatbot.allmsg.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The id stays null until Room inserts the row and generates its key.
 */
@Entity(tableName = "notifications")
data class NotificationInfoData(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    val packageName: String,
    val appLabel: String?,
    val time: Long,
    val ticker: String?,
    val subtext: String?,
    val contentTitle: String?,
    val contentText: String?,
    val contentInfoText: String?,
    val iconUri: String?,

) {
    fun formatTime(): String {
        // A new formatter is built on each call, and the epoch-millisecond time is shown in the
        // device's default time zone.
        val formatter = SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return formatter.format(calendar.time)
    }

    fun summaryData(): String {
        // Null optional fields print as "없음", but a null appLabel prints as the text null.
        return "${formatTime()}\n" +
            "\n" +
            "앱 : ${appLabel}\n" +
            "패키지 이름 : $packageName\n" +
            "구분 : ${ticker ?: "없음"}\n" +
            "\n" +
            "부제목 : ${subtext ?: "없음"}\n" +
            "제목 : ${contentTitle ?: "없음"}\n" +
            "\n" +
            "내용 : ${contentText ?: "없음"}\n" +
            "내용 정보 : ${contentInfoText ?: "없음"}\n"
    }

    // Prefers the content title, then the ticker, then the content info text
    fun getCTitle(): String = if (contentTitle.isNullOrEmpty()) {
        if (ticker.isNullOrEmpty()) {
            // Empty strings count as missing here, so "" falls through just like null.
            if (contentInfoText.isNullOrEmpty()) {
                ""
            } else contentInfoText
        } else ticker
    } else contentTitle

    /**
     * appLabel and iconUri are left out of this text.
     */
    override fun toString(): String {
        return "NotificationInfoData(id=$id, packageName='$packageName', time=$time, ticker=$ticker, " +
            "subtext=$subtext, contentTitle=$contentTitle, contentText=$contentText, " +
            "contentInfoText=$contentInfoText)"
    }
}
