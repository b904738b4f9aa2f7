/*
 * Writes KakaoTalk chat exports under the external storage's KakaoTalk/Chats folder and checks how
 * AnalyzeDetailMainActivity lists them, analyses them and charts the results. openList grants read
 * access, starts the list screen and waits for its view model to hold both exports. Tapping a row
 * opens a MaterialDialog whose positive button starts the analysis and
 * ChatDisplayAnalyzeDetailActivity. Results are then read from the view model and from
 * DetailAnalyzeChartActivity's ResultAdapter. Other tests cover recreation of the list screen,
 * posting to ListLiveData from another thread, the guide pages and both permission outcomes.
 */
package me.hello.chatbot.analyzedetail

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import me.hello.chatbot.R
import me.hello.chatbot.analyze.rowAt
import me.hello.chatbot.analyze.waitUntil
import me.hello.chatbot.analyzedetail.chart.DetailAnalyzeChartActivity
import me.hello.chatbot.analyzedetail.chart.ResultAdapter
import me.hello.chatbot.analyzedetail.display.ChatDisplayAnalyzeDetailActivity
import me.hello.chatbot.analyzedetail.guide.OnAnalyzeDetailBoardingActivity
import me.hello.chatbot.util.ListLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/** Two KakaoTalk exports on the external storage, listed, analysed and charted. */
@RunWith(RobolectricTestRunner::class)
class AnalyzeDetailTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes one export as KakaoTalkChats.txt in its own folder under KakaoTalk/Chats, creating
     * the folders first; lines are joined with newlines and have no trailing one.
     */
    private fun export(dir: String, vararg lines: String) =
        File(Environment.getExternalStorageDirectory(), "KakaoTalk/Chats/$dir/KakaoTalkChats.txt").apply {
            parentFile!!.mkdirs()
            writeText(lines.joinToString("\n"))
        }

    @Before
    fun writeExports() {
        // room1 holds six messages by two users over two days, plus date lines and a join notice
        // that has no " : " and is not counted as a message.
        export("room1", "테스트방 님과 카카오톡 대화", "저장한 날짜 : 2024년 6월 2일 오전 11:42", "",
            "2024년 6월 1일 토요일",
            "2024년 6월 1일 오전 9:00, 홍길동 : 안녕하세요 반가워요",
            "2024년 6월 1일 오전 9:02, 김철수 : 네 안녕하세요",
            "2024년 6월 1일 오후 12:30, 홍길동 : 점심 뭐 먹었어요?",
            "2024년 6월 1일 오후 3:07, 김철수 : 김치찌개 먹었어요",
            "2024년 6월 1일 오후 3:08, 홍길동님이 들어왔습니다.",
            "2024년 6월 2일 일요일",
            "2024년 6월 2일 오전 10:15, 김철수 : 좋은 아침",
            "2024년 6월 2일 오전 10:20, 홍길동 : 좋은 아침입니다")
        // room2 holds two messages and no date line.
        export("room2", "친구방 님과 카카오톡 대화", "저장한 날짜 : 2024년 7월 1일 오후 8:00", "",
            "2024년 6월 30일 오전 11:50, 이영희 : 안녕",
            "2024년 6월 30일 오후 12:10, 박민수 : 반가워")
    }

    private fun openList(): AnalyzeDetailMainActivity {
        // Granting read access first lets the screen list the exports as soon as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(AnalyzeDetailMainActivity::class.java).setup().get()
        waitUntil { activity.mainViewModel.listKakaochat.value!!.size == 2 }
        return activity
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsEveryExportWithItsChatDates() {
        // An empty export and one with only a header are added; openList still waits for exactly
        // two rows, so exports without messages are left out of the list.
        export("empty")
        export("oneLine", "빈방 님과 카카오톡 대화")
        val list = openList().findViewById<RecyclerView>(R.id.list_KakaoChat)
        // Each row shows the header line and the span from the first to the last message day; 친구방,
        // whose messages are later, is listed first.
        val rows = (0..1).map { list.rowAt(it) }.map { listOf(it.text(R.id.chatMemberTextView), it.text(R.id.chattingDateTextView)) }
        assertEquals(listOf(
            listOf("친구방 님과 카카오톡 대화", "채팅날짜 : 2024-06-30 ~ 2024-06-30"),
            listOf("테스트방 님과 카카오톡 대화", "채팅날짜 : 2024-06-01 ~ 2024-06-02")), rows)
    }

    @Test
    fun aRecreatedListScreenKeepsOneListFragment() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // recreate() destroys the activity and builds a new one from its saved state; the check is
        // that the restored fragment is not joined by a second one.
        val controller = Robolectric.buildActivity(AnalyzeDetailMainActivity::class.java).setup().recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<KaChatAnalyzeFragment>().size)
    }

    @Test
    fun aUserListPostedToFromTheAnalysisKeepsAReaderGoing() {
        val users = ListLiveData<String>().apply { add("홍길동") }
        // An iterator taken before the post from another thread still returns its item without
        // error, so postAdd leaves the list being walked alone; the new item appears in value once
        // the main looper runs.
        val reader = users.value!!.iterator()
        thread { users.postAdd("김철수") }.join()
        assertEquals("홍길동", reader.next())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("홍길동", "김철수"), users.value)
    }

    @Test
    fun chartTotalSkipsUncountedRows() {
        val chart = Robolectric.buildActivity(DetailAnalyzeChartActivity::class.java,
            Intent(app, DetailAnalyzeChartActivity::class.java).putExtra("type", "user_type")).setup().get()
        (chart.findViewById<RecyclerView>(R.id.dataRecyclerView).adapter as ResultAdapter)
            .updateData(listOf("전체" to -1L, "홍길동" to 3L, "김철수" to 2L))
        // The 전체 row carries -1, and the total counts only the other rows, 3 + 2 = 5.
        assertEquals("총합 5개", chart.findViewById<TextView>(R.id.totalSumTextView).text.toString())
    }

    @Test
    fun analysisCountsUsersKeywordsHoursDaysAndFirstTalksAndTheChartFiltersByUser() {
        val list = openList()
        val viewModel = list.mainViewModel
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Row 1 is 테스트방 from room1; the dialog's positive button starts the analysis of the whole
        // export and opens ChatDisplayAnalyzeDetailActivity.
        list.findViewById<RecyclerView>(R.id.list_KakaoChat).rowAt(1).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        val display = Robolectric.buildActivity(ChatDisplayAnalyzeDetailActivity::class.java,
            shadowOf(list).nextStartedActivity).setup().get()
        waitUntil { viewModel.completeLiveData.value == true }
        // Six messages and two users, with eleven keywords: the distinct words the texts hold when
        // split at spaces, such as 먹었어요? and 먹었어요 counting separately.
        assertEquals(listOf("6개", "2명", "11개"), listOf(R.id.chattingTextView, R.id.userTextView, R.id.keywordTextView)
            .map { display.window.decorView.text(it) })
        assertEquals(mapOf("홍길동" to 3L, "김철수" to 3L), viewModel.userInfos.value)
        // Hours are on a 24-hour clock: 오전 9:00 and 9:02 count under 9, 오후 12:30 under 12 and 오후
        // 3:07 under 15, while both morning messages of the second day count under 10.
        assertEquals(mapOf(9 to 2L, 12 to 1L, 15 to 1L, 10 to 2L), viewModel.hourInfos.value)
        assertEquals(viewModel.hourInfos.value, viewModel.getFilteredHourByUserName("전체"))
        // Four messages fall on the first day, a Saturday, and two on the second, a Sunday.
        assertEquals(mapOf("토요일" to 4L, "일요일" to 2L), viewModel.dayOfWeekInfos.value)
        // Each day's first speaker counts once: 홍길동 on the first day and 김철수 on the second; the
        // reply gaps then add up to (2 + 5) × 60 = 420 seconds.
        assertEquals(mapOf("홍길동" to 1L, "김철수" to 1L), viewModel.firstTalkUserInfos.value)
        // who spoke first each day, and the reply after it: 2 minutes on the 1st, 5 on the 2nd
        assertEquals(420L, viewModel.firstTalkDiffSum)

        val chart = Robolectric.buildActivity(DetailAnalyzeChartActivity::class.java,
            Intent(app, DetailAnalyzeChartActivity::class.java).putExtra("type", "keyword_type")).setup().get()
        val keywords = chart.findViewById<RecyclerView>(R.id.dataRecyclerView).adapter as ResultAdapter
        // 안녕하세요 appears in two messages, and the count of 11 matches the keyword figure on the
        // summary.
        assertEquals(2L, keywords.simpleData.toMap()["안녕하세요"])
        assertEquals(11, keywords.simpleData.size)
        chart.findViewById<View>(R.id.filterTextView).performClick()
        val users = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.findUserRecyclerView)
        // Row 2 of the user dialog is 김철수; picking it limits the chart to that user's six words
        // out of the eleven.
        assertEquals("김철수", users.rowAt(2).text(R.id.titleTextView))
        users.rowAt(2).performClick()
        assertEquals(setOf("네", "안녕하세요", "김치찌개", "먹었어요", "좋은", "아침"), keywords.simpleData.map { it.first }.toSet())
    }

    @Test
    fun aPickedDayCountsAllItsLinesAndASummaryOpenedAfterTheEndShowsItDone() {
        val list = openList()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        list.findViewById<RecyclerView>(R.id.list_KakaoChat).rowAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Both start and end are set to the export's first chat day; each pick is delivered with
        // notifyOnDateListener, and the picker is dismissed before the next one.
        for (id in listOf(R.id.startDateTextView, R.id.endDateTextView)) {
            dialog.getCustomView().findViewById<View>(id).performClick()
            // Draining the looper lets the picker fragment be added before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val picker = list.supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
            picker.onDayOfMonthSelected(2024, 5, 1)
            picker.notifyOnDateListener()
            picker.dismiss()
        }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { list.mainViewModel.completeLiveData.value == true }
        val display = Robolectric.buildActivity(ChatDisplayAnalyzeDetailActivity::class.java,
            shadowOf(list).nextStartedActivity).setup().get().window.decorView
        // That day holds four messages, with the join notice not counted; opened after the
        // analysis has ended, the summary shows the done message and hides the stop button.
        assertEquals(listOf("4개", "분석이 완료되었습니다.", View.GONE), listOf(display.text(R.id.chattingTextView),
            display.text(R.id.percentTextView), display.findViewById<View>(R.id.stopAnalyzeButton).visibility))
    }

    @Test
    fun helpOpensTheThreePageExportGuide() {
        val list = openList()
        // Help opens OnAnalyzeDetailBoardingActivity, whose pager has three pages held by the
        // three guide fragments in order.
        list.findViewById<View>(R.id.btn_ShowHelp).performClick()
        val guide = Robolectric.buildActivity(OnAnalyzeDetailBoardingActivity::class.java,
            shadowOf(list).nextStartedActivity).setup().get()
        assertEquals(3, guide.findViewById<ViewPager>(R.id.onBoardingViewPager).adapter!!.count)
        assertEquals(listOf("First", "Second", "Third").map { "OnAnalyzeDetailBoarding${it}Fragment" },
            guide.supportFragmentManager.fragments.map { it.javaClass.simpleName })
    }

    @Test
    fun grantingThePermissionWhenAskedLoadsTheList() {
        // The screen starts without permission; granting it and then delivering request code 1000
        // as granted loads both exports.
        val activity = Robolectric.buildActivity(AnalyzeDetailMainActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { activity.mainViewModel.listKakaochat.value!!.size == 2 }
    }

    @Test
    fun refusedPermissionClosesTheScreenWithAToast() {
        // A denied result shows the toast and finishes the screen.
        val activity = Robolectric.buildActivity(AnalyzeDetailMainActivity::class.java).setup().get()
        activity.onRequestPermissionsResult(1000, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("권한허용시 분석이 가능합니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
