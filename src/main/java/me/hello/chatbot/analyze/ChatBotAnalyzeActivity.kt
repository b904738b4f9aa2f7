/*
 * Shows a ranking screen for chat statistics. analyze runs analyzeInBackground on the IO
 * dispatcher inside an activity-scoped coroutine, then, back on the main thread, fills a
 * RecyclerView and a pie chart through updateUser. The user and text buttons switch between
 * userList and messageList, and isUserListVisible records which one the share button turns into
 * ranked plain text. A room picker dialog observes rooms from ChattingDatabase and reruns analyze
 * for the chosen room. Free builds also load an adaptive banner ad into ad_view_container3 and
 * hide that container if loading fails.
 */
package me.hello.chatbot.analyze

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.math.BigDecimal
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_chat_bot_analyze.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.BaseActivity
import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.chatroom.reply.FindRoomAdapter
import me.hello.chatbot.chatroom.reply.OnFindRoomClickListener
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.persistence.ChattingDatabase

class ChatBotAnalyzeActivity : BaseActivity() {

    lateinit var adapter: AnalyzeAdapter
    /**
     * Caps how many entries become pie slices; the list view still receives every entry.
     */
    private val MAX_LABEL_AMOUNT = 10

    /**
     * SupervisorJob lets one child coroutine fail without cancelling the others. The job is
     * cancelled in onDestroy, so work launched on chatScope stops with the activity.
     */
    private val chatJob = SupervisorJob()
    private val chatScope = CoroutineScope(Dispatchers.Main + chatJob)

    /**
     * Both lists are read in rank order: their first entries become rank 1 onward in the share
     * text and the first slices of the chart.
     */
    var userList = arrayListOf<AnalyzeData>()
    var messageList = arrayListOf<AnalyzeData>()

    /**
     * Decides which list the share button exports; each toggle button sets it after redrawing.
     */
    var isUserListVisible = true

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Before layout the container width is 0, so the full screen width is used instead.
        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_view_container3).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp, the unit the adaptive banner size expects; for example, 1080 px
        // at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive banner for orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    private lateinit var adView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat_bot_analyze)

        adapter = AnalyzeAdapter(this)

        // adView is lateinit and created only in loadAds, so it stays uninitialized in builds
        // where isFreeApp is false.
        if (isFreeApp()) {
            loadAds()
        }

        userButton.setOnClickListener {
            updateUser(userList, getString(R.string.text_user))
            isUserListVisible = true
        }

        textButton.setOnClickListener {
            updateUser(messageList, getString(R.string.text_chatting))
            isUserListVisible = false
        }

        backImageView.setOnClickListener {
            finish()
        }

        filterTextView.setOnClickListener{
            showSelectRoomDialog(it.context)
        }

        shareButton.setOnClickListener{
            // Builds a header, then at most 10 ranked lines from the list currently shown, then a
            // store listing line with the package name.
            var shareText = if (isUserListVisible) {
                var shareText = getString(R.string.chatbot_analyze_friend)
                var data = if (userList.size > 10) {
                    userList.subList(0, 10)
                } else {
                    userList
                }
                data.forEachIndexed { index, it ->
                    shareText = appendText(index, shareText, it)
                }
                "$shareText\nhttps://play.google.com/store/apps/details?id=$packageName"
            } else {
                var shareText = getString(R.string.chatbot_analyze_msg)
                var data = if (messageList.size > 10) {
                    messageList.subList(0, 10)
                } else {
                    messageList
                }
                data.forEachIndexed { index, it ->
                    shareText = appendText(index, shareText, it)
                }
                "$shareText\nhttps://play.google.com/store/apps/details?id=$packageName"
            }

            // ACTION_SEND with text/plain lets any app that accepts shared text receive it; no
            // chooser is forced.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            startActivity(shareIntent)

        }

        // The loading view stays until the first analyze coroutine finishes and switches back to
        // the totals layout.
        showAvatarView(true)
        analyze()
    }

    private fun loadAds() {
        adView = AdView(this)
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container3)
        adContainer.addView(adView)
        adView.adUnitId = getString(R.string.admob_banner_key)
        adView.adSize = getAdSize()

        adView.adListener = object: AdListener() {
            override fun onAdFailedToLoad(adError : LoadAdError) {
                // Hide the banner container when the ad request fails.
                findViewById<FrameLayout>(R.id.ad_view_container3).visibility = View.GONE
            }
        }

        adView.loadAd(AdKey.getAdRequest())
    }

    // Appends one ranked line ("<rank><unit> <text>") to the share text.
    private fun appendText(index: Int, shareText: String, it: AnalyzeData): String {
        // For example, index 0 with text "Ann" appends "1", the rank unit, " Ann" and a newline.
        return "$shareText${index + 1}${getString(R.string.rank_unit)} ${it.text}\n"
    }

    /**
     * An empty roomName stands for all rooms and makes the filter label show the total text; any
     * other value is shown as the label.
     */
    fun analyze(roomName: String = "") {

        chatScope.launch {
            // Execution resumes on the main thread only after the background call returns, so the
            // view updates below run after it has finished.
            withContext(Dispatchers.IO) {
                analyzeInBackground(roomName, this@ChatBotAnalyzeActivity)
            }

            // The adapter and layout manager are set again on each call, including repeated room
            // filters.
            analyzeRecyclerView.adapter = adapter
            analyzeRecyclerView.layoutManager =
                LinearLayoutManager(this@ChatBotAnalyzeActivity, LinearLayoutManager.VERTICAL, false)

            showAvatarView(false)
            // A new analysis always returns to the user list, whatever list was showing before.
            updateUser(userList, getString(R.string.text_user))

            if (roomName.isEmpty()) {
                filterTextView.text = getString(R.string.text_total)
            } else {
                filterTextView.text = roomName
            }
        }
    }

    private fun showAvatarView(isShow: Boolean) {
        if (isShow) {
            totalLayout.visibility = View.GONE
            loadingLayout.visibility = View.VISIBLE
            avatarView.setAnimating(true)
        } else {
            totalLayout.visibility = View.VISIBLE
            loadingLayout.visibility = View.GONE
            avatarView.setAnimating(false)
        }
    }

    /**
     * Redraws the list and the chart from the same items: the list gets all of them, the chart
     * only the first MAX_LABEL_AMOUNT.
     */
    private fun updateUser(items: ArrayList<AnalyzeData>, title: String) {

        // An empty list shows the empty message and hides sharing, since there is nothing to rank.
        if (items.isEmpty()) {
            emptyTextView3.visibility = View.VISIBLE
            shareButton.visibility = View.GONE
        } else {
            emptyTextView3.visibility = View.GONE
            shareButton.visibility = View.VISIBLE
        }

        adapter.setData(items)
        adapter.notifyDataSetChanged()

        setUpPiechart(pieChart, title)
        // Takes min(size, 10) entries: 14 items give subList(0, 10), 3 items give subList(0, 3),
        // and an empty list gives an empty chart.
        setData(pieChart, items.subList(0, BigDecimal(items.size).min(BigDecimal(MAX_LABEL_AMOUNT)).toInt()))
    }

    fun setUpPiechart(piechart: PieChart, title: String) {
        // Percent values show each slice as a share of the total; for example, counts 30 and 10
        // show as 75 and 25 percent.
        piechart.setUsePercentValues(true)
        piechart.getDescription().setEnabled(false)

        piechart.setExtraOffsets(5f, 5f, 5f, 5f)

        piechart.setDragDecelerationFrictionCoef(0.95f)

        piechart.setCenterText(generateCenterSpannableText(title))

        piechart.setDrawHoleEnabled(true)
        piechart.setHoleColor(Color.WHITE)

        pieChart.setCenterTextColor(Color.BLACK)
        piechart.setNoDataTextColor(Color.BLACK)

        piechart.setTransparentCircleColor(Color.BLACK)
        piechart.setTransparentCircleAlpha(110)

        piechart.setHoleRadius(40f)
        piechart.setTransparentCircleRadius(40f)

        piechart.setDrawCenterText(true)

        piechart.setRotationAngle(0f)
        // enable rotation of the chart by touch
        piechart.setRotationEnabled(true)
        piechart.setHighlightPerTapEnabled(true)

        // The animation restarts on every call, so each list switch replays the one-second reveal.
        piechart.animateY(1000, Easing.EaseInOutQuad)
        val legend = piechart.getLegend()
        // With the legend off, slices are identified only by their entry labels, drawn in black at
        // size 10.
        legend.isEnabled = false
        piechart.setEntryLabelColor(Color.BLACK)
        piechart.setEntryLabelTextSize(10f)
    }

    private fun setData(piechart: PieChart, users: List<AnalyzeData>) {

        val entries = ArrayList<PieEntry>()

        for(user in users) {
            // Each slice's size is the entry's count and its label is the entry's text.
            entries.add(PieEntry(user.count.toFloat(), user.text))
        }

        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        // add a lot of colors
        val colors = ArrayList<Int>()

        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        for (c in ColorTemplate.MATERIAL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())

        dataSet.colors = colors

        val data = PieData(dataSet)

        // This pairs with setUsePercentValues in setUpPiechart so that slice values read as
        // percentages.
        data.setValueFormatter(PercentFormatter(piechart))

        data.setValueTextSize(10f)
        data.setValueTextColor(Color.BLACK)
        piechart.setData(data)

        // undo all highlights
        piechart.highlightValues(null)

        piechart.invalidate()
    }

    private fun generateCenterSpannableText(title: String): SpannableString {
        // No spans are applied; the title is shown as plain center text.
        return SpannableString(title)
    }

    private fun showSelectRoomDialog(context: Context) {

        // Each dialog gets a fresh adapter, so filter text and data do not carry over between
        // openings.
        val adapter = FindRoomAdapter()

        val dialog = MaterialDialog(context).apply {
            customView(viewRes = R.layout.find_room_view, scrollable = true)
        }

        dialog.findViewById<RecyclerView>(R.id.findRoomRecyclerView).adapter = adapter
        adapter.setItemClickListener(object : OnFindRoomClickListener {
            override fun onItemClick(roomName: String) {
                // Closes the picker, then reruns the analysis limited to the picked room.
                dialog.dismiss()
                analyze(roomName)
            }
        })

        chatScope.launch {
            val rooms = ChattingDatabase.getInstance(dialog.context).chattingDao().getAllRooms()

            // The observer is tied to this activity's lifecycle, so the room list updates while
            // the dialog is open; it is removed when the dialog closes, or else with the activity.
            rooms.observe(this@ChatBotAnalyzeActivity) {
                adapter.setData(it)
            }
            dialog.onDismiss { rooms.removeObservers(this@ChatBotAnalyzeActivity) }
        }

        dialog.findViewById<EditText>(R.id.findRoomEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every text change passes the whole current query to the adapter.
                adapter.updateTextChange(s.toString())
            }
        })

        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling here ends coroutines launched on chatScope, including one still waiting on
        // background analysis.
        chatJob.cancel()
    }

    companion object {
        /**
         * Opens this screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatBotAnalyzeActivity::class.java))
        }
    }
}
