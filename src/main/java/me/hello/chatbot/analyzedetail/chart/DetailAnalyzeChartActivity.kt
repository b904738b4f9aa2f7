/*
 * Shows a detailed breakdown of one chat analysis (hourly timeline, keywords, day of week, users
 * or first talkers), chosen once from the "type" intent extra, as a chart above a ranked list.
 * onCreate reads currentType, wires the search box, the filter dialog and the share button, then
 * observes only the view model stream that matches the type. Each emission is sorted by count in
 * descending order, pushed to the ResultAdapter through updateData, and drawn as a 24-point line
 * chart for the timeline or as a pie chart for every other type. The room filter dialog reloads
 * data through the view model only for keyword and timeline.
 */
package me.hello.chatbot.analyzedetail.chart

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.analyzer.talkd.AAInfographicsLib.AAChartCreator.AAChartModel
import com.analyzer.talkd.AAInfographicsLib.AAChartCreator.AAChartSymbolStyleType
import com.analyzer.talkd.AAInfographicsLib.AAChartCreator.AAChartType
import com.analyzer.talkd.AAInfographicsLib.AAChartCreator.AAChartView
import com.analyzer.talkd.AAInfographicsLib.AAChartCreator.AASeriesElement

import me.hello.chatbot.R
import me.hello.chatbot.analyzedetail.AnalyzeDetailBaseActivity
import me.hello.chatbot.analyzedetail.ALL_USER
import me.hello.chatbot.analyzedetail.DAYOFWEEK
import me.hello.chatbot.analyzedetail.FIRST_TALK
import me.hello.chatbot.analyzedetail.KEYWORD
import me.hello.chatbot.analyzedetail.TIMELINE
import me.hello.chatbot.analyzedetail.USER
import me.hello.chatbot.extensions.clickTextShareWithLink
import me.hello.chatbot.extensions.decimalFormat
import me.hello.chatbot.extensions.withComma
import me.hello.chatbot.util.yyyy_mm_dd_format

class DetailAnalyzeChartActivity : AnalyzeDetailBaseActivity() {
    private lateinit var aaChartView: AAChartView
    private lateinit var dataRecyclerView: RecyclerView
    private lateinit var searchEditTextView: EditText
    /**
     * Created with the activity, so the search watcher and the share button can read
     * adapter.simpleData before any data arrives.
     */
    private val adapter: ResultAdapter = ResultAdapter()
    private lateinit var filterSelectTextView: TextView
    private lateinit var totalSumTextView: TextView

    /**
     * 타임라인, 키워드, 요일, 유저타입, 선톡 type이 오는데
     * 타임라인 = 24시간
     * 키워드 = 랭킹형식
     * 요일 = 랭킹형식
     * 유저 = 랭킹형식
     * 선톡 = 랭킹형식
     * 으로 차트와 데이터를 업데이트 해야하며
     * 검색과 필터 가능이 데이터에 맞게 보여야 한다.
     */
    internal var currentType = ""

    /**
     * One sorted copy per analysis type, written by the matching observer in onCreate; only the
     * list for currentType is ever filled.
     */
    private var timelineData = listOf<Pair<Int, Long>>()
    private var dayOfWeekData = listOf<Pair<String, Long>>()
    private var userData = listOf<Pair<String, Long>>()
    private var firstTalkData = listOf<Pair<String, Long>>()
    private var keywordData = listOf<Pair<String, Long>>()

    /**
     * Starts as ALL_USER. It is overwritten by each keystroke in the dialog's search field and by
     * the item finally picked there.
     */
    internal var selectRoomFilter = ALL_USER
    /**
     * Mirrors the main search box text on every keystroke, including the reset to "" when a room
     * is picked.
     */
    private var queryFilter = ""

    /**
     * 특정 카톡 세부 분석 전용 화면
     * 1. 타임라인 분석
     * 2. 키워드 분석
     * 3. 요일 분석
     * 4. 유저 분석
     * 5. 선톡 분석
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_chart)
        aaChartView = findViewById(R.id.AAChartView)
        dataRecyclerView = findViewById(R.id.dataRecyclerView)
        searchEditTextView = findViewById(R.id.searchEditTextView)
        filterSelectTextView = findViewById(com.allabout.katok.R.id.filterTextView)
        totalSumTextView = findViewById(R.id.totalSumTextView)

        // A missing extra becomes "", which gets the generic "카톡 분석" title, no share text, and the
        // user-data observer from the else branch.
        currentType = intent.getStringExtra("type") ?: ""

        searchEditTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) { }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Fires on every edit, including programmatic setText(""), so the adapter's text
                // filter stays in step with the box.
                queryFilter = s.toString()
                adapter.updateTextChange(queryFilter)
            }
        })

        // The total label is rewritten each time the adapter publishes a new search count, so it
        // follows both data reloads and typed filters.
        adapter.totalSearchCountLiveData.observe(this) {
            totalSumTextView.text = "총합 ${it.decimalFormat()}개"
        }

        val startDate = yyyy_mm_dd_format.format(mainViewModel.selectedStartDate)
        val endDate = yyyy_mm_dd_format.format(mainViewModel.selectedEndDate)
        findViewById<TextView>(R.id.analyzeDateTextView).text = "분석날짜 : $startDate ~ $endDate"

        findViewById<TextView>(R.id.filterTextView).visibility =
            if(currentType != USER && currentType != DAYOFWEEK && currentType != FIRST_TALK) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.filterTextView2).visibility =
            if(currentType != USER && currentType != DAYOFWEEK && currentType != FIRST_TALK) View.VISIBLE else View.GONE

        dataRecyclerView.adapter = adapter

        filterSelectTextView.setOnClickListener {
            showSelectRoomDialog(it)
        }
        findViewById<ImageView>(R.id.backImageView2).setOnClickListener {
            finish()
        }
        // Read once here, so the room name in shared text is whatever the LiveData held when the
        // screen was created.
        val saveFileName = mainViewModel.selectedRoomName.value

        findViewById<Button>(R.id.textShareButton).setOnClickListener {
            val startDate = yyyy_mm_dd_format.format(mainViewModel.selectedStartDate)
            val endDate = yyyy_mm_dd_format.format(mainViewModel.selectedEndDate)
            // The currently selected filter label is captured at click time, so shared text names
            // the room or user picked in the dialog.
            val selectedRoom = findViewById<TextView>(R.id.filterTextView).text.toString()

            // Each branch ranks whatever the adapter currently holds, so shared text reflects the
            // active search and room filter. Unknown types yield null and nothing is shared.
            val text: String? = when(currentType) {
                TIMELINE -> {
                    var i = 1
                    val list = adapter.simpleData.map {
                        val str = if(i == 1)
                            "${it.first}시(많이 톡한 시간대) : ${withComma(it.second)}개"
                        else
                            "${it.first}시 : ${withComma(it.second)}개"

                        // i is incremented before the label is built, so "${i - 1}" is the 1-based
                        // rank: the first element leaves i at 2 and prints "1위".
                        i++
                        "${i - 1}위. ${it.first} ${withComma(it.second)}회"
                    }.take(5).joinToString("\n")
                    "[만능톡 관계분석] \n${saveFileName}\n$startDate ~ $endDate\n\n<${selectedRoom}의 톡 시간대 Top5>\n$list\n"
                }
                KEYWORD -> {
                    // The cap keeps subList in range when fewer than 10 items exist: with 4
                    // keywords min is 4 and subList(0, 4) returns all of them.
                    val min = 10.coerceAtMost(adapter.simpleData.size)
                    var i = 1

                    val lastList = adapter.simpleData.map{
                        val str = "${i}위 / ${it.first} : ${withComma(it.second)}개"
                        i++
                        "${i - 1}위. ${it.first} ${withComma(it.second)}회"
                    }

                    "[만능톡 관계분석] \n${saveFileName}\n$startDate ~ $endDate\n\n<${selectedRoom}의 키워드 Top10>\n${lastList.subList(0, min).joinToString("\n")}\n"
                }

                DAYOFWEEK -> {
                    val min = 10.coerceAtMost(adapter.simpleData.size)
                    var i = 1
                    val lastList = adapter.simpleData.map{
                        val str = "${it.first} : ${withComma(it.second)}개"
                        i++
                        "${i - 1}위. ${it.first} ${withComma(it.second)}회"
                    }

                    "[만능톡 관계분석] \n${saveFileName}\n${startDate} ~ ${endDate}\n\n<요일 Top7>\n${lastList.subList(0, min).joinToString("\n")}\n"
                }

                USER -> {
                    val min = 10.coerceAtMost(adapter.simpleData.size)
                    var i = 1
                    val lastList = adapter.simpleData.map{
                        val str = "${it.first} : ${withComma(it.second)}개"
                        i++
                        "${i - 1}위. ${it.first} ${withComma(it.second)}회"
                    }

                    "[만능톡 관계분석] \n${saveFileName}\n${startDate} ~ ${endDate}\n\n<사용자 Top10>\n${lastList.subList(0, min).joinToString("\n")}\n"
                }

                // This branch also embeds the average-reply text from additionalInfosTextView,
                // which the FIRST_TALK observer fills in.
                FIRST_TALK -> {
                    val min = 10.coerceAtMost(adapter.simpleData.size)
                    var i = 1
                    val lastList = adapter.simpleData.map{
                        val str = "${it.first} : ${withComma(it.second)}개"
                        i++
                        "${i - 1}위. ${it.first} ${withComma(it.second)}회"
                    }.subList(0, min).joinToString("\n")

                    "[만능톡 관계분석] \n${saveFileName}\n$startDate ~ $endDate\n\n${findViewById<TextView>(R.id.additionalInfosTextView).text}\n\n<선톡 사용자 Top5>\n$lastList\n"
                }

                else -> {
                    null
                }
            }
            if (text != null) {
                it.context.clickTextShareWithLink(text)
            }
        }


        // Runs after the earlier visibility assignments, so in the end the room filter label shows
        // only for KEYWORD and TIMELINE.
        findViewById<TextView>(R.id.filterTextView).visibility = if (currentType == KEYWORD || currentType == TIMELINE) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.detailTitleTextView).text = when(currentType) {
            TIMELINE -> "타임라인 분석"
            KEYWORD -> "키워드 분석"
            DAYOFWEEK -> "요일별 분석"
            USER -> "유저별 분석"
            FIRST_TALK -> "선톡 분석"
            else -> "카톡 분석"
        }

        // Exactly one LiveData is observed with this activity as lifecycle owner, and each
        // emission re-sorts, caches and redraws.
        when(currentType) {
            TIMELINE -> {
                // 24시간 타임라인에서 데이터 분석 및 차트 표시
                mainViewModel.hourInfos.observe(this) {
                    timelineData = getListPairLong(it)
                    updateTimeLine(it)
                }
            }

            KEYWORD -> {
                // 여기서 키워드 분석 및 차트 표시
                mainViewModel.keywordInfos.observe(this) {
                    keywordData = getListPairStringLong(it)
                    updateListAndDrawPieChart(it)
                }
            }

            DAYOFWEEK -> {
                mainViewModel.dayOfWeekInfos.observe(this) {
                    dayOfWeekData = getListPairStringLong(it)
                    updateListAndDrawPieChart(it)
                }
            }

            FIRST_TALK -> {
                // 여기서 선톡 분석 및 차트 표시
                mainViewModel.firstTalkUserInfos.observe(this) {
                    // 평균 선톡 답장시간 = 선톡 시간차 합계(초) / 전체 한줄 개수
                    findViewById<TextView>(R.id.additionalInfosTextView).visibility = View.VISIBLE

                    // The divisor falls back to 1 when there are no lines, avoiding a division by
                    // zero: a sum of 600 with a count of 0 gives 600, while 900 over 6 gives 150.
                    val averageSeconds = mainViewModel.firstTalkDiffSum / if(mainViewModel.totalOneLineCount == 0) 1 else mainViewModel.totalOneLineCount
                    // Minutes are the seconds over 60 with two decimals, so 150 seconds shows as
                    // "150초 = 2.50분".
                    findViewById<TextView>(R.id.additionalInfosTextView).text = "평균 선톡 답장시간 : ${averageSeconds}초 = ${String.format("%.2f", averageSeconds.toFloat() / 60.0)}분"
                    firstTalkData = getListPairStringLong(it)
                    updateListAndDrawPieChart(it)
                }
            }

            else -> {
                // 여기서 유저 분석 및 차트 표시
                mainViewModel.userInfos.observe(this) {
                    userData = getListPairStringLong(it)
                    updateListAndDrawPieChart(it)
                }
            }
        }
    }


        /**
     * 24시간의 타임라인에 대한 데이터를 가져온다.
     */
    internal fun updateTimeLine(valueMap: Map<Int, Long>) {
        // The ranked list and the chart use different orders. For {9:5, 22:12} the list is "22시
        // (많이 톡한 시간대)" 12 then "9시" 5, while the chart plots 5 at hour 9 and 12 at hour 22.
        val listPair = getListPairLong(valueMap)
        val mutableData = mutableListOf<Pair<String, Long>>()
        // Index 0 is the highest count after the descending sort, so only that hour gets the "most
        // talked" suffix. Ties keep the map's iteration order because the sort is stable.
        listPair.forEachIndexed { index, pair ->
            mutableData.add(
                if(index == 0) Pair("${pair.first}시 (많이 톡한 시간대)", pair.second)
                else Pair("${pair.first}시", pair.second)
            )
        }
        updateData(mutableData)
        // 0..23 is inclusive, so the chart gets 24 points, 0시 through 23시. Any hour absent from
        // valueMap is plotted as 0.
        val sortedDataArray = (0..23).map { valueMap[it] ?: 0L }.toTypedArray()
        val sortedCategoryArray = (0..23).map { "${it}시" }.toTypedArray()

        val seriesArray: Array<out AASeriesElement?> = arrayOf(
            AASeriesElement()
                .name("시간별 키워드")
                .data(sortedDataArray),
        )
        val aaChartModel = AAChartModel()
            .chartType(AAChartType.Line)
            .categories(sortedCategoryArray)
            .backgroundColor("#ffffff")
            .yAxisGridLineWidth(0F)
            .touchEventEnabled(true)
            .series(
                seriesArray
            )
        // Sets the marker style and a radius of 6 on the model before it is drawn, so they apply
        // to this render.
        aaChartModel.markerSymbolStyle(AAChartSymbolStyleType.BorderBlank).markerRadius(6F)
        aaChartView.aa_drawChartWithChartModel(aaChartModel)
    }

    private fun showSelectRoomDialog(view: View) {
        // Each click builds a new dialog and a new RoomFilterAdapter, so nothing typed in an
        // earlier dialog carries over.
        MaterialDialog(view.context).show {
            customView(R.layout.item_select_user_view, scrollable = true).apply {
                val findRoomEditText = findViewById<EditText>(com.allabout.katok.R.id.findRoomEditText)
                val adapter = RoomFilterAdapter()

                findRoomEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) { }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        selectRoomFilter = s.toString()
                        adapter.updateTextChange(selectRoomFilter)
                    }
                })

                // Picking an entry closes the dialog and stores the name. Only KEYWORD and
                // TIMELINE reload data filtered to that name, while other types keep their data
                // and just update the label.
                adapter.event = {
                    this@show.dismiss()
                    selectRoomFilter = it
                    when(currentType) {
                        KEYWORD -> {
                            val map = mainViewModel.getFilteredKeywordDataByUserName(it)
                            updateListAndDrawPieChart(map)
                        }

                        TIMELINE -> {
                            val map = mainViewModel.getFilteredHourByUserName(it)
                            updateTimeLine(map)
                        }
                    }
                    filterSelectTextView.text = it
                    searchEditTextView.setText("")
                }

                findViewById<RecyclerView>(R.id.findUserRecyclerView).adapter = adapter

                // The list holds every user from the view model behind a leading "전체" entry. The
                // -1L counts are placeholders, and a null user list still leaves "전체" alone.
                adapter.updateData(
                    (mainViewModel.userList.value?.map { Pair(it, -1L) } ?: emptyList()).toMutableList().apply {
                        add(0, Pair("전체", -1L))
                    }
                )
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Ranks all entries for the list, but the pie chart gets at most 10 slices through
     * getSortedMap.
     */
    internal fun updateListAndDrawPieChart(valueMap: Map<String, Long>) {
        val listPair = getListPairStringLong(valueMap)

        val sortedMap = listPair.map {
            Pair(it.first, it.second)
        }
        updateData(sortedMap)

        val sortedDataArray = getSortedMap(sortedMap, valueMap)
        val aaChartModel = getPiChartModel(sortedDataArray)
        aaChartView.aa_drawChartWithChartModel(aaChartModel)
    }

    /**
     * Sorts entries by value in descending order and re-reads each value from the map by key. The
     * sort is stable, so equal counts keep the map's iteration order.
     */
    private fun getListPair(valueMap: Map<String, Int>): MutableList<Pair<String, Int>> =
        valueMap.toList()
            .sortedByDescending { (_, value) -> value }
            .map { Pair(it.first, valueMap[it.first] ?: 1)}
            .toMutableList()

    private fun getListPairStringLong(valueMap: Map<String, Long>): MutableList<Pair<String, Long>> =
        valueMap.toList()
            .sortedByDescending { (_, value) -> value }
            .map { Pair(it.first, valueMap[it.first] ?: 1L)}
            .toMutableList()

    private fun getListPairLong(valueMap: Map<Int, Long>): MutableList<Pair<Int, Long>> =
        valueMap.toList()
            .sortedByDescending { (_, value) -> value }
            .map { Pair(it.first, valueMap.get(it.first) ?: 1L)}
            .toMutableList()

    /**
     * Inputs under 5 entries pass through whole. Otherwise the first min(size, 10) are kept, so 3
     * entries give 3 slices and 12 entries give 10. Order follows listPair because toMap keeps
     * insertion order.
     */
    private fun getSortedMap(listPair: List<Pair<String, Long>>, valueMap: Map<String, Long>): Array<Any> {
        val satisfiedListPair = if (listPair.size < 5) {
            // listPair의 크기가 5 미만인 경우 listPair를 축소하지 않음
            listPair.toMap()
        } else {
            // 그 외의 경우 최대 10개까지 축소
            val maxPieChartSize = listPair.size.coerceAtMost(10)
            listPair.subList(0, maxPieChartSize).toMap()
        }
        // 파이 차트용 [이름, 값] 배열로 변환
        return satisfiedListPair.keys.map<String, Any> {
            // Each slice becomes a two-element [name, value] array, with the value looked up again
            // in the original map.
            arrayOf<Any?>("${it}", valueMap[it])
        }.toTypedArray()
    }

    private fun updateData(list: List<Pair<String, Long>>) {
        // Passes the adapter a fresh mutable copy, so later changes inside the adapter don't touch
        // the caller's list.
        adapter.updateData(list.toMutableList())
    }

    /**
     * Builds a single-series pie on a white background with data labels on, taking the [name,
     * value] arrays from getSortedMap as its data.
     */
    fun getPiChartModel(pieData: Array<Any>): AAChartModel {
        return AAChartModel()
            .chartType(AAChartType.Pie)
            .backgroundColor("#ffffff")
            .dataLabelsEnabled(true)
            .series(arrayOf(
                AASeriesElement()
                    .data(pieData))
            )
    }
}
