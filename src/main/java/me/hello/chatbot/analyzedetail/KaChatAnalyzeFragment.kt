/*
 * Shows the user's KakaoTalk chat list and lets them choose a date range for one chat before
 * starting its analysis. The list comes from mainViewModel and is observed in onViewCreated. The
 * refresh button reloads it only when the storage read permission is granted. Tapping a chat opens
 * a bottom-sheet dialog that edits a copy of that chat's start and end dates, each limited to the
 * chat's original range by updateRange. The Analyze button passes that copy to
 * mainViewModel.analyzeData, and a separate showAnalyzerEvent observer opens the display screen.
 */
package me.hello.chatbot.analyzedetail

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import java.util.Calendar
import java.util.Date
import me.hello.chatbot.R
import me.hello.chatbot.analyzedetail.display.ChatDisplayAnalyzeDetailActivity
import me.hello.chatbot.analyzedetail.guide.OnAnalyzeDetailBoardingActivity
import me.hello.chatbot.extensions.toSafeInt
import me.hello.chatbot.util.isPermissionGranted
import me.hello.chatbot.util.yyyy_mm_dd_format

class KaChatAnalyzeFragment : AnalyzeDetailBaseFragment() {

    /**
     * Set in onViewCreated; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var kakaoChatListAdapter: KakaoChatListAdapter
    lateinit var kakaoChatList: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ka_chat_analyze, container, false)
    }

    fun showKakaoChatList() {
        // Throws IllegalStateException when the fragment has no host activity.
        val context = activity ?: throw IllegalStateException("Fragment not attached")

        val permissionsRead =
            isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Without the permission nothing is loaded, and no permission request is made here.
        if (permissionsRead) {
            mainViewModel.loadKatalkChatFile(true, requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Each chat row's tap opens the date-range dialog as a wrap-content bottom sheet for that
        // row's chat info.
        kakaoChatListAdapter =
            KakaoChatListAdapter(
                context = view.context,
                selectBlock = { it ->
                    showReplySettingDialog(
                        view.context,
                        dialogBehavior = BottomSheet(LayoutMode.WRAP_CONTENT),
                        it = it
                    )
                }
            )
        // Hands the adapter this fragment's lifecycleScope.
        kakaoChatListAdapter.setLifecycleScope(lifecycleScope)

        kakaoChatList = view.findViewById(R.id.list_KakaoChat)
        kakaoChatList.layoutManager = LinearLayoutManager(view.context)
        kakaoChatList.adapter = kakaoChatListAdapter


        requireView().findViewById<ImageView>(R.id.refreshImageView).setOnClickListener {
            (activity as? AnalyzeDetailMainActivity)?.let {
                it.showAd()
            }


            showKakaoChatList()
        }


        // 조회 완료 (다음 단계로 넘어가도 됨)
        mainViewModel.showAnalyzerEvent.observe(viewLifecycleOwner, Observer {
            // Opens the display screen every time the view model emits this event.
            startActivity(Intent(activity, ChatDisplayAnalyzeDetailActivity::class.java))
        })

        // 카카오톡 대화목록
        mainViewModel.listKakaochat.observe(viewLifecycleOwner) {
            // The empty-state layout is visible only when the list has no entries; the adapter
            // gets the list either way.
            requireView().findViewById<LinearLayout>(
                R.id.emptyLayout
            ).visibility =
                if (it.size > 0) View.GONE else View.VISIBLE

            kakaoChatListAdapter.setKachatList(it)
        }

        requireView().findViewById<LinearLayout>(R.id.emptyLayout).setOnClickListener {
            OnAnalyzeDetailBoardingActivity.startActivity(it.context)
        }

        requireView().findViewById<LinearLayout>(R.id.btn_ShowHelp).setOnClickListener {
            OnAnalyzeDetailBoardingActivity.startActivity(it.context)
        }

        requireView().findViewById<LinearLayout>(R.id.btn_MoveToKakaotalk).setOnClickListener {
            // Launches KakaoTalk by its package name.
            val intent = it.context?.packageManager?.getLaunchIntentForPackage("com.kakao.talk")
            try {
                startActivity(intent)
            } catch(e:Exception) {
                // Any exception from starting the activity shows a short toast saying KakaoTalk
                // must be installed.
                Toast.makeText(it.context, "카카오톡이 설치되어있어야 실행됩니다.", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Holds the working copy for the open dialog; each call to showReplySettingDialog replaces it.
     */
    var selectedKakaotalkChatInfo: KakaotalkChatInfo? = null
    fun showReplySettingDialog(
        context: Context,
        dialogBehavior: DialogBehavior = ModalDialog,
        it: KakaotalkChatInfo
    ) {

        // The date pickers reassign dates on this copy, so the passed-in chat object keeps its own
        // dates unless Analyze is pressed.
        selectedKakaotalkChatInfo = it.copy()

        val dialog = MaterialDialog(context, dialogBehavior).show {

            setPeekHeight(resources.getDimension(R.dimen.pick_height).toInt())
            // The non-null assertions hold because the field was assigned just above.
            title(text = selectedKakaotalkChatInfo!!.getMemberList())

            customView(
                R.layout.bottom_select_date,
                scrollable = true,
                horizontalPadding = true
            ).let {
                val startDateTextView = it.findViewById<TextView>(R.id.startDateTextView)
                val endDateTextView = it.findViewById<TextView>(R.id.endDateTextView)

                val startDateString =
                    yyyy_mm_dd_format.format(selectedKakaotalkChatInfo!!.wantStartDate)
                val endDateString =
                    yyyy_mm_dd_format.format(selectedKakaotalkChatInfo!!.wantEndDate)

                startDateTextView.text = startDateString
                endDateTextView.text = endDateString

                // Assumes the formatter yields three dash-separated parts; fewer parts makes
                // get(2) throw.
                val startDateStringV = startDateString.split("-")
                val endDateStringV = endDateString.split("-")

                var startYear = startDateStringV.get(0).toSafeInt()
                var startMonth = startDateStringV.get(1).toSafeInt()
                var startDay = startDateStringV.get(2).toSafeInt()

                var endYear = endDateStringV.get(0).toSafeInt()
                var endMonth = endDateStringV.get(1).toSafeInt()
                var endDay = endDateStringV.get(2).toSafeInt()

                // The calendar keeps the current time of day; only year, month and day are
                // overwritten.
                val startCalendar = Calendar.getInstance().clone() as Calendar
                startCalendar.set(Calendar.YEAR, startYear);
                // Calendar months are zero-based, so a parsed 3 (March) becomes 2.
                startCalendar.set(Calendar.MONTH, startMonth-1)
                startCalendar.set(Calendar.DAY_OF_MONTH, startDay)

                val endCalendar = Calendar.getInstance().clone() as Calendar
                endCalendar.set(Calendar.YEAR, endYear)
                endCalendar.set(Calendar.MONTH, endMonth-1)
                endCalendar.set(Calendar.DAY_OF_MONTH, endDay)

                // 선택 가능한 날짜 범위를 지정합니다
                startDateTextView.setOnClickListener {
                    val dpd = DatePickerDialog.newInstance(
                        { view, year, monthOfYear, dayOfMonth ->
                            startDateTextView.text = "$year"+"-"+"${monthOfYear + 1}"+"-"+"$dayOfMonth"
                            // The new start is midnight at the beginning of the picked day.
                            selectedKakaotalkChatInfo?.wantStartDate = createDate(year, monthOfYear,dayOfMonth)
                        },
                        startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH))

                    updateRange(dpd, startCalendar, endCalendar)

                    dpd.show(parentFragmentManager, null)
                }

                // 선택 가능한 날짜 범위를 지정합니다
                endDateTextView.setOnClickListener {
                    val dpd = DatePickerDialog.newInstance(
                        { view, year, monthOfYear, dayOfMonth ->
                            endDateTextView.text = "$year"+"-"+"${monthOfYear + 1}"+"-"+"$dayOfMonth"
                            // The end becomes the last millisecond of the picked day: picking
                            // March 31 gives createDate(2023, 2, 32), which rolls over to April 1
                            // 00:00:00.000, and subtracting 1 ms yields March 31 23:59:59.999.
                            selectedKakaotalkChatInfo?.wantEndDate = Date(createDate(year, monthOfYear,dayOfMonth + 1).time - 1)
                        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH))

                    updateRange(dpd, startCalendar, endCalendar)

                    dpd.show(parentFragmentManager, null)
                }

            }

            // Sends the edited copy, with any new dates, to the view model for analysis.
            positiveButton(text = getString(R.string.text_analyze)) {
                selectedKakaotalkChatInfo?.let {
                    mainViewModel.analyzeData(it)
                }

            }

            negativeButton(text = getString(R.string.text_cancel)) {
                dismiss()
            }

        }


    }

    private fun updateRange(
        dpd: DatePickerDialog,
        startCalendar: Calendar,
        endCalendar: Calendar
    ) {
        // Both pickers share this limiter, so both get the same fixed range.
        dpd.setDateRangeLimiter(object : DateRangeLimiter {
            override fun getStartDate(): Calendar {
                return startCalendar
            }

            override fun getEndDate(): Calendar {
                return endCalendar
            }

            // A day is in range when its calendar is after startCalendar and the day before it is
            // before endCalendar. For example, with an end of March 31, March 31 passes because
            // March 30 is before it. April 1 fails because March 31 at the current time of day is
            // not before endCalendar.
            override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
                val calendar = Calendar.getInstance().clone() as Calendar
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)

                val checkAfter = calendar.after(startCalendar)

                // Setting day-1 on day 1 rolls back into the previous month, because the calendar
                // is lenient.
                calendar.set(Calendar.DAY_OF_MONTH, day-1)

                val checkBefore = calendar.before(endCalendar)

                return !(checkAfter && checkBefore)
            }

            // The Parcelable members below write nothing and report no special contents.
            override fun describeContents(): Int {
                return 0
            }

            // Returns the given day unchanged instead of snapping it into the range.
            override fun setToNearestDate(day: Calendar): Calendar {
                return day
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
            }
        })
    }

    /**
     * M is zero-based. The result is the first moment (midnight) of that day; a day past the
     * month's end rolls over into the next month.
     */
    private fun createDate(Y: Int, M: Int, D: Int): Date {
        // 특정일을 선언하여 Calendar 객체 선언
        val mLimitDate = Calendar.getInstance().clone() as Calendar
        // This six-argument set clears hour, minute and second but not milliseconds, so the next
        // line zeroes them.
        mLimitDate.set(Y, M, D, 0, 0, 0)
        mLimitDate.set(Calendar.MILLISECOND, 0)

        return mLimitDate.time
    }



}
