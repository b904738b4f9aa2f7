/*
 * Finds exported chat text files in fixed folders of external storage, lists them newest first,
 * and then turns one chosen chat into counting maps: words, whole messages, users, hours, days of
 * the week, each user's hours, and who sends each day's first message. loadKatalkChatFile scans on
 * the IO dispatcher and fills listKakaochat. analyzeData resets every statistic through init and
 * starts NewKatalkAnalyzer on IO. The analyzer's parsed-line callback calls parseData, which
 * passes each line through the update methods and posts the maps. completeAnalyze ends a run by
 * parsing the lines read so far, while stopAnalyze clears everything.
 */
package me.hello.chatbot.analyzedetail

import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.billing.SingleLiveEvent
import me.hello.chatbot.util.ListLiveData
import me.hello.chatbot.util.emptySpacePattern
import me.hello.chatbot.util.getKatalkFilePath
import me.hello.chatbot.util.getStartDateAndEndDate
import me.hello.chatbot.util.getTypeAndDate
import me.hello.chatbot.util.removeOddText

class MainViewModel : ViewModel() {
    /**
     * Replaced on each analyzeData call; completeAnalyze and stopAnalyze act on the most recent
     * instance.
     */
    var newKatalkAnalyzer: NewKatalkAnalyzer? = null

    var toastEvent = SingleLiveEvent<String>()

    var showAnalyzerEvent = SingleLiveEvent<Boolean>()

    // 로딩화면 보여주기 여부
    var isProgress = SingleLiveEvent<Boolean>()
    // 전체 카톡 파일 로딩 %
    var percentLiveData: MutableLiveData<Int> = SingleLiveEvent<Int>()
    // 카톡 라인수
    var countLiveData = MutableLiveData<Long>(0)
    // 분석 완료시
    var completeLiveData = SingleLiveEvent<Boolean>()
    // 카톡방 이름
    var selectedRoomName = MutableLiveData<String>()

    /**
     * Cancelled by both completeAnalyze and stopAnalyze.
     */
    var currentAnalyzeJob: Job? = null

    /**
     * Both dates hold the creation time until the analysis coroutine copies wantStartDate and
     * wantEndDate from the chosen chat info.
     */
    var selectedStartDate = Date()
    var selectedEndDate = Date()

    var currentKatalkOneLineDataList = ListLiveData<KatalkOneLineData>()
    /**
     * parseData sets this to the size of the stored line list, or to 1 when that list value is
     * null, and init resets it to 1.
     */
    var totalOneLineCount = 1
    var chattingInfos = MutableLiveData<MutableMap<String, Long>>()
    var userInfos = MutableLiveData<MutableMap<String, Long>>()
    var keywordInfos = MutableLiveData<MutableMap<String, Long>>()
    var hourInfos = MutableLiveData<MutableMap<Int, Long>>()
    // firstTalk
    var firstTalkUserInfos = MutableLiveData<MutableMap<String, Long>>()
    /**
     * Day-of-month number of the last day whose first message was counted; -1 means no day has
     * been counted yet.
     */
    private var tempFirstDay = -1
    /**
     * True right after a day's first message, so that the next line's time gap gets added to
     * firstTalkDiffSum.
     */
    private var isSecondTalk: Boolean = false
    private var firstTalkDate: Date? = null
    // 초단위 firstTalkDiff time time (seconds)
    var firstTalkDiffSum: Long = 0
    var dayOfWeekInfos = MutableLiveData<MutableMap<String, Long>>()
    // 유저별 시간정보
    var userHourInfos = MutableLiveData<MutableMap<String, MutableMap<Int, Long>>>()
    /**
     * User names in the order they first appear, appended by updateUserInfos.
     */
    var userList = ListLiveData<String>()

    var listKakaochat = ListLiveData<KakaotalkChatInfo>()

    /**
     * Clears the list, scans three folders off the main thread, and keeps only .txt files whose
     * first two lines are non-empty and that have start and end dates; results are sorted by
     * dateCreated, newest first. On refresh the toast appears at once, before the scan has
     * finished.
     */
    fun loadKatalkChatFile(isRefresh : Boolean, context: Context) {
        if (isRefresh) {
            toastEvent.value = "불러오기 완료"
        }
        viewModelScope.launch {
            listKakaochat.clear(false)
            val dataset = withContext(Dispatchers.IO) {
                // The path ends with a separator, so folder names can be appended directly.
                var legacyPath = Environment.getExternalStorageDirectory().toString() + File.separator

                val list = ArrayList<File>()
                list.addAll(getListFiles(legacyPath + "KakaoTalk/Chats"))
                list.addAll(getListFiles(legacyPath + "DualApp/KakaoTalk/Chats"))
                list.addAll(getListFiles(legacyPath + "KAnalyzer/PC"))

                // Both the filter and the info use the path returned by getKatalkFilePath, which
                // can differ from the listed file's own path; both paths are stored in the info.
                list.filter {
                    getKatalkFilePath(it).endsWith("txt")
                }.map {
                    var katalkFile = getKatalkFilePath(it)
                    // 첫 두 줄과 대화 기간이 모두 있는 카톡 txt 파일만 목록에 넣음
                    val startAndEndDate = getStartDateAndEndDate(katalkFile)
                    val startDateStr = startAndEndDate.first
                    val endDateStr = startAndEndDate.second
                    // Only the first two lines are read, and the reader is closed before the info
                    // is built.
                    val bufferedReaderKtalk = BufferedReader(FileReader(File(katalkFile)))
                    val firstColumnLine = bufferedReaderKtalk.readLine()
                    val secondColumnLine = bufferedReaderKtalk.readLine()
                    bufferedReaderKtalk.close()

                    var katalkInfo: KakaotalkChatInfo? = null
                    // readLine returns null for a file with fewer than two lines, so such files
                    // map to null and are dropped by filterNotNull.
                    if (!firstColumnLine.isNullOrEmpty() && !secondColumnLine.isNullOrEmpty()) {
                        if (startDateStr.isNotEmpty() && endDateStr.isNotEmpty()) {
                            // Each getTypeAndDate call returns a pair; for the save date, taken
                            // from the second line, the pair's second value is passed before its
                            // first.
                            val savedDate = getTypeAndDate(it, secondColumnLine)
                            val first = getTypeAndDate(it, startDateStr)
                            val last = getTypeAndDate(it, endDateStr)

                            katalkInfo = KakaotalkChatInfo(
                                    savedDate.second, savedDate.first,
                                    secondColumnLine, katalkFile, firstColumnLine,
                                    it.absolutePath,
                                    first.second, last.second
                            )
                        }
                    }
                    katalkInfo
                }.filterNotNull().toMutableList().apply {
                    sortByDescending { it.dateCreated }
                }
            }
            // This runs back on viewModelScope's main dispatcher, after the IO work has returned
            // its list.
            listKakaochat.addAll(dataset)
        }
    }

    // 앱 전용 저장소 경로얻기
    private fun getAbsolutePath(ctx : Context, optionalPath : String?) : String {
        val result = if (optionalPath != null && optionalPath != "")
            ctx.getExternalFilesDir(optionalPath)?.absolutePath
        else
            ctx.getExternalFilesDir(null)?.absolutePath
        var packagePath = "Android/data/com.allabout.katok" + File.separator + "files"
        return result?.replace("$packagePath${File.separator}", "")?.replace("$packagePath", "") ?: ""
    }

    /**
     * Scans the same three folders as loadKatalkChatFile; legacyPath must end with a separator.
     */
    internal fun getKatalkList(legacyPath: String): ArrayList<File> {
        val list = ArrayList<File>()
        list.addAll(getListFiles(legacyPath + "KakaoTalk/Chats"))
        list.addAll(getListFiles(legacyPath + "DualApp/KakaoTalk/Chats"))
        list.addAll(getListFiles(legacyPath + "KAnalyzer/PC"))

        return list
    }

    /**
     * File.listFiles returns null for a missing path or a non-directory, which yields an empty
     * list here.
     */
    fun getListFiles(path: String): List<File> {
        val f = File(path)
        val files = f.listFiles()

        return files?.filterNotNull() ?: ArrayList()
    }


    /**
     * The reset runs on the main thread before the job starts, so observers see zeros and an empty
     * room name before the member list is set.
     */
    fun analyzeData(info: KakaotalkChatInfo) {
        // 각종 데이터 초기화
        completeLiveData.value = false
        selectedRoomName.value = ""
        showAnalyzerEvent.value = true
        countLiveData.value = 0
        percentLiveData.value = 0
        init()

        selectedRoomName.value = info.getMemberList()
        // The job runs on Dispatchers.IO; progress percentages and parsed lines reach LiveData
        // through postValue.
        currentAnalyzeJob = viewModelScope.launch(Dispatchers.IO) {
            newKatalkAnalyzer = NewKatalkAnalyzer()
            selectedStartDate = info.wantStartDate
            selectedEndDate = info.wantEndDate

            // The first lambda receives the parsed line list and hands it to parseData; the second
            // receives a percentage.
            newKatalkAnalyzer?.analyzeKakaoChat(info, selectedStartDate, selectedEndDate,
                object : AnalyzerEventListener {
                    override fun onStart() {
                        isProgress.value = true
                        toastEvent.value = "분석 시작!"
                        percentLiveData.postValue(0)
                    }

                    override fun onProgress(progress: Int) {
                    }

                    // Hides the loading screen and forces progress to 100.
                    override fun onComplete() {
                        onAnalyzeComplete()
                        percentLiveData.postValue(100)
                    }

                    override fun onError(exception: Exception) {
                        toastEvent.value = "error : $exception"

                    }
                }, { parseData(it) }, {
                    percentLiveData.postValue(it)
                })

        }
    }

    /**
     * Every update method only adds to the existing maps, so this must run before a new analysis.
     * New HashMap objects are created, so maps already delivered to observers are not changed
     * further.
     */
    private fun init() {
        userList.clear(true)
        userHourInfos.value = HashMap()
        userInfos.value = HashMap()
        chattingInfos.value = HashMap()
        keywordInfos.value = HashMap()
        firstTalkUserInfos.value = HashMap()
        dayOfWeekInfos.value = HashMap()
        hourInfos.value = HashMap()
        currentKatalkOneLineDataList.clear(false)
        countLiveData.value = 0

        tempFirstDay = -1
        isSecondTalk = false
        firstTalkDate = null
        firstTalkDiffSum = 0
        totalOneLineCount = 1
    }

    internal fun onAnalyzeComplete() {
        isProgress.value = false
        toastEvent.value = "분석 끝!"
    }

    /**
     * "전체" counts words from every line; any other name counts only that user's lines. For
     * example, "hi there" and "hi" give hi=2 and there=1 before removeOddText filters the map.
     */
    fun getFilteredKeywordDataByUserName(userName: String): MutableMap<String, Long> {
        val mutableMap = mutableMapOf<String, Long>()

        // "전체" selects every user here and in getFilteredHourByUserName.
        if (userName == "전체") {
            currentKatalkOneLineDataList.value?.forEach {
                val chatting = it.chatting ?: return@forEach
                chatting.split(emptySpacePattern.toRegex()).forEach { keyword ->
                    updateMap(mutableMap, keyword)
                }
            }
        } else {
            val list = currentKatalkOneLineDataList.value?.filter {
                it.userName == userName
            }
            list?.forEach {
                it.chatting.split(emptySpacePattern.toRegex()).forEach { keyword ->
                    updateMap(mutableMap, keyword)
                }
            }
        }

        return removeOddText(mutableMap)
    }

    /**
     * Adds 1 to the key's count, or starts it at 1; a key that is present with a null value also
     * becomes 1. For example, {a=2} with a gives {a=3}, and with b adds b=1.
     */
    private fun <K> updateMap(map: MutableMap<K, Long>, key: K) {
        if (map.containsKey(key)) {
            map[key] = if (null != map[key]) map[key]!! + 1 else 1
        } else {
            map[key] = 1
        }
    }

    /**
     * A null list value returns an empty map.
     */
    fun getFilteredHourByUserName(userName: String): MutableMap<Int, Long> {
        val mutableMap = HashMap<Int, Long>()

        var list = currentKatalkOneLineDataList.value

        if (userName != "전체") {
            list = list?.filter {
                it.userName == userName
            }
        }

        list?.forEach {
            updateMap(mutableMap, it.hour)
        }

        return mutableMap
    }

    /**
     * Stores the lines, then counts each one into every map while posting the running count 1, 2,
     * 3 and so on. Each update posts the same mutated map instance.
     */
    internal fun parseData(oneLineDataList: List<KatalkOneLineData>) {
        currentKatalkOneLineDataList.run {
            postClearAndAddAll(oneLineDataList)
        }

        totalOneLineCount = currentKatalkOneLineDataList.value?.size ?: 1

        var count = 0L
        currentKatalkOneLineDataList.value?.forEach {
            // return@forEach skips only the current line; once the status is STOP, every remaining
            // line is skipped, but the loop still finishes and completion is still posted.
            if (newKatalkAnalyzer?.status == NewKatalkAnalyzer.AnlayzeStatus.STOP) return@forEach

            if (null != it) {
                countLiveData.postValue(++count)
                updateChattingInfos(it)
                updateUserInfos(it)
                updateDayOfWeeks(it)
                updateHourInfos(it)
                updateFirstTalkInfos(it)
            }
        }

        // Keyword filtering runs once at the end, not after every line.
        keywordInfos.value?.run {
            keywordInfos.postValue(removeOddText(this))
        }
        completeLiveData.postValue(true)
    }

    private fun updateHourInfos(it: KatalkOneLineData) {
        val hour = it.hour
        hourInfos.value?.run {
            updateMap(this, hour)
            hourInfos.postValue(this)
        }
    }

    private fun updateDayOfWeeks(it: KatalkOneLineData) {
        val dayOfWeek = it.getDayOfWeekString()
        dayOfWeekInfos.value?.run {
            updateMap(this, dayOfWeek)
            dayOfWeekInfos.postValue(this)
        }
    }

    /**
     * On a user's first line, the user is appended to userList and gets an hour map starting at 1;
     * later lines increment that map in place. For example, A at 9, A at 9 and B at 10 give
     * {A={9=2}, B={10=1}} and userList [A, B].
     */
    private fun updateUserInfos(it: KatalkOneLineData) {
        val userName = it.userName
        userInfos.value?.run {
            updateMap(this, userName)
            userInfos.postValue(this)
        }
        userHourInfos.value?.run {
            val hour = it.hour
            if (this.containsKey(userName)) {
                updateMap(this.get(userName) ?: hashMapOf(), hour)
            } else {
                userList.postAdd(userName)
                this[userName] = hashMapOf(hour to 1L)
            }
            userHourInfos.postValue(this)
        }
    }

    private fun updateFirstTalkInfos(it: KatalkOneLineData) {
        val day = it.day
        // The day string has "일" removed before parsing, so "5일" becomes 5; any other leftover
        // text makes parseInt throw.
        val dayInt = Integer.parseInt(day.replace("일", ""))

        if (isSecondTalk) {
            isSecondTalk = false
            // Adds the gap in seconds between a day's first message and the line after it, so
            // 09:00:00 then 09:02:30 adds 150. A null date counts as 0 ms.
            firstTalkDiffSum += ((it.parseKoreaDate?.time ?: 0) - (firstTalkDate?.time ?: 0)) / 1000
        }

        // Only the day-of-month number is compared, so the first line with a new number is treated
        // as that day's first message and its sender is counted.
        if (tempFirstDay != dayInt) {
            if (!isSecondTalk) {
                tempFirstDay = dayInt
                isSecondTalk = true
                firstTalkDate = it.parseKoreaDate

                firstTalkUserInfos.value?.run {
                    updateMap(this, (it.userName))
                    firstTalkUserInfos.postValue(this)
                }
            }
        }
    }

    private fun updateChattingInfos(it: KatalkOneLineData) {
        // Inside this lambda, it refers to each space-split word; in the chattingInfos block
        // below, it refers to the line again, so identical whole messages are counted together.
        it.chatting.split(emptySpacePattern.toRegex()).forEach {
            keywordInfos.value?.run {
                updateMap(this, it)
                keywordInfos.postValue(this)
            }
        }
        chattingInfos.value?.run {
            updateMap(this, it.chatting)
            chattingInfos.postValue(this)
        }
    }

    /**
     * Tells the analyzer to finish and cancels the job, then parses on IO whatever lines the
     * analyzer holds now.
     */
    fun completeAnalyze() {
        isProgress.value = false
        newKatalkAnalyzer?.completeAnalyze()
        currentAnalyzeJob?.cancel()
        viewModelScope.launch(Dispatchers.IO) {
            val nowCurrentKatalkOneLineDataList = newKatalkAnalyzer?.getOneLineDatasNow()
            if (nowCurrentKatalkOneLineDataList != null) {
                parseData(nowCurrentKatalkOneLineDataList)
            }
        }
    }

    /**
     * Clears all statistics first; parseData then skips lines once the analyzer's status is STOP.
     */
    fun stopAnalyze() {
        init()
        isProgress.value = false
        completeLiveData.value = false
        newKatalkAnalyzer?.stopAnalyze()
        currentAnalyzeJob?.cancel()
    }

}
