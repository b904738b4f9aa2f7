/*
 * Parses a chat export text file into KatalkOneLineData rows whose timestamp falls in a wanted
 * date range. analyzeKakaoChat reads the whole file, parses it inline or in parallel chunks
 * through mapToList, and hands the full result once to updateBlock. Meanwhile each kept row is
 * also appended to the shared tempList, which getOneLineDatasNow exposes for polling. status gates
 * both paths: once stopAnalyze or completeAnalyze moves it off ING, rows stop being collected and
 * progress and updateBlock are no longer called.
 */
package me.hello.chatbot.analyzedetail

import java.io.File
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import me.hello.chatbot.extensions.copyOf
import me.hello.chatbot.util.commaSpaceString
import me.hello.chatbot.util.spaceColonString

import org.apache.commons.lang3.time.FastDateFormat

class NewKatalkAnalyzer {
    private var type: Int = 0
    private var updateBlock: ((datas: List<KatalkOneLineData>) -> Unit)? = null
    private var wantStartDate: Date? = null
    private var wantEndDate: Date? = null
    /**
     * Synchronized because parallel chunks append to it concurrently; rows from different chunks
     * can interleave here, unlike the ordered list given to updateBlock.
     */
    val tempList: MutableList<KatalkOneLineData> = Collections.synchronizedList(mutableListOf<KatalkOneLineData>())

    var status: AnlayzeStatus = AnlayzeStatus.STOP
    var updatePercentBlock: ((percent: Int) -> Unit)? = null

    /**
     * h is the 1 to 12 hour the export writes, read together with the AM/PM marker.
     */
    var format: FastDateFormat = FastDateFormat.getInstance("yyyy년 M월 d일 a h:mm",
            TimeZone.getDefault(), Locale.KOREA)

    val messageLinePattern: Pattern = Pattern.compile("^[\\d]{4}년 [\\d]{1,2}월 [\\d]{1,2}일 오[전|후] [\\d]{1,2}:[\\d]{1,2},")

    enum class AnlayzeStatus {
        STOP, ING, COMPLETE
    }

    suspend fun analyzeKakaoChat(info: KakaotalkChatInfo, wantStartDate: Date,
                                 wantEndDate: Date,
                                 eventListener: AnalyzerEventListener,
                                 updateBlock: ((datas: List<KatalkOneLineData>) -> Unit)? = null,
                                 updatePercentBlock: ((percent: Int) -> Unit)? = null) {

        this.type = info.chatType
        this.wantStartDate = wantStartDate
        this.wantEndDate = wantEndDate
        status = AnlayzeStatus.ING
        this.updateBlock = updateBlock
        this.updatePercentBlock = updatePercentBlock
        tempList.clear()
        try {
            withContext(Dispatchers.Main) { eventListener.onStart() }
            val lines = File(info.filePath).bufferedReader(Charsets.UTF_8).use { it.readText() }.split("\n")
            // Small files are parsed on the caller's context with no percent reports, since the
            // named argument leaves updatePercentBlock null.
            if (lines.size < 1000) {
                //list
                updateData(mapToList(lines, format = format))
            } else {
                //async: split into chunks, only the first chunk reports progress
                withContext(Dispatchers.IO) {
                    val jobDeferrs = arrayListOf<Deferred<List<KatalkOneLineData>>>()
                    // Chunk size is lines.size / 6 rounded down, so any remainder becomes an extra
                    // chunk: 1000 lines give 166-line chunks, seven in all, the last with 4 lines.
                    val lineList = lines.chunked(lines.size / 6).toMutableList()
                    lineList.subList(1, lineList.size).forEach {
                        jobDeferrs.add(async { mapToList(it) })
                    }

                    // The first chunk is queued last but put first, and awaitAll keeps list order,
                    // so after flatten its rows come before the other chunks' rows. Only this
                    // chunk reports progress.
                    jobDeferrs.add(0, async { mapToList(lineList.first(), this@NewKatalkAnalyzer.updatePercentBlock, format) })
                    jobDeferrs.awaitAll()
                }.let {
                    updateData(it.flatten())
                }
            }
            status = AnlayzeStatus.COMPLETE
            withContext(Dispatchers.Main) { eventListener.onComplete() }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { eventListener.onError(e) }
        }
    }

    private fun updateData(datas: List<KatalkOneLineData>) {
        // Skipped after stopAnalyze, so a stopped run delivers nothing to updateBlock.
        if (status == AnlayzeStatus.ING) {
            updateBlock?.invoke(datas)
        }
    }

    fun stopAnalyze() {
        status = AnlayzeStatus.STOP
        updatePercentBlock = null
        updateBlock = null
    }

    fun completeAnalyze() {
        status = AnlayzeStatus.COMPLETE
        updatePercentBlock = null
        updateBlock = null
    }

    fun getOneLineDatasNow(): List<KatalkOneLineData> {
        return tempList.copyOf()
    }

    fun mapToList(list: List<String>): List<KatalkOneLineData> {
        val parsedLines = arrayListOf<KatalkOneLineData>()
        for (line in list) {
            val data = mapToKatalkOneline(line, format)

            if (status == AnlayzeStatus.ING && data != null) tempList.add(data)
            // Rows are returned whatever the status, so the returned result is complete even if
            // tempList stopped growing.
            if (data != null) parsedLines.add(data)

        }
        return parsedLines
    }

    fun mapToList(list: List<String>, updatePercentBlock: ((percent: Int) -> Unit)? = null, format: FastDateFormat): List<KatalkOneLineData> {
        val lineCount = list.size

        return list.mapIndexed { index, it ->
            val data = mapToKatalkOneline(it, format)
            if (status == AnlayzeStatus.ING) {
                // Percent is relative to this chunk only and never reaches 100: for 200 lines,
                // index 50 gives 25 and the last index gives 99. An empty list runs no lambda, so
                // there is no division by zero.
                updatePercentBlock?.invoke(index * 100 / lineCount)
                if (data != null) tempList.add(data)
            }
            data
        }.filterNotNull()
    }

    private fun mapToKatalkOneline(line: String, format: FastDateFormat): KatalkOneLineData? {
        // The cheap substring checks run before the regex; lookingAt only requires the line to
        // start with the year, month, day, AM/PM marker, time and comma header, so message text
        // may follow.
        if (hasSpaceColon(line) && hasCommaSpace(line) && messageLinePattern.matcher(line).lookingAt()) {
            val data = KatalkOneLineData(line, type, format)
            // Only rows inside the wanted range get keepParse; others are dropped and yield null.
            if (data.isValidDate(wantStartDate, wantEndDate)) {
                data.keepParse()
                return data
            }
        }
        return null
    }

    private fun hasSpaceColon(bodyLine: String) = bodyLine.contains(spaceColonString)

    private fun hasCommaSpace(bodyLine: String) = bodyLine.contains(commaSpaceString)

}
