/*
 * Shows the analysis progress and summary for the selected chat room, with its date range and, in
 * the free app, a native ad. onCreate binds each LiveData of mainViewModel to a view, so values,
 * including intermediate progress, appear as the model publishes them. The five chart buttons open
 * the chart screen only after completeLiveData turns true. The stop button is visible while
 * isProgress is true and ends the analysis through completeAnalyze. Leaving the screen calls
 * stopAnalyze.
 */
package me.hello.chatbot.analyzedetail.display

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import kotlinx.android.synthetic.main.activity_chat_display.*
import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.analyzedetail.AnalyzeDetailBaseActivity
import me.hello.chatbot.analyzedetail.DAYOFWEEK
import me.hello.chatbot.analyzedetail.FIRST_TALK
import me.hello.chatbot.analyzedetail.KEYWORD
import me.hello.chatbot.analyzedetail.TIMELINE
import me.hello.chatbot.analyzedetail.USER
import me.hello.chatbot.analyzedetail.chart.DetailAnalyzeChartActivity
import me.hello.chatbot.extensions.decimalFormat
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.extensions.toast
import me.hello.chatbot.util.yyyy_mm_dd_format

/**
이 액티비티는 선택한 채팅방의 분석 진행 상황과 요약 결과를 표시한다.
 */
class ChatDisplayAnalyzeDetailActivity : AnalyzeDetailBaseActivity() {

    /**
     * Assigned only in loadAds, which runs only in the free app, so otherwise it stays
     * uninitialized.
     */
    private lateinit var adLoader: AdLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_display)

        val start = yyyy_mm_dd_format.format(mainViewModel.selectedStartDate)
        val end = yyyy_mm_dd_format.format(mainViewModel.selectedEndDate)

        // Both dates are read once here, so a later change to the selected range does not update
        // this label.
        analyzeDateTextView2.text = "($start ~ $end)"

        if (isFreeApp()) {
            adFrameLayout2.visibility = View.VISIBLE
            loadAds()
        } else {
            adFrameLayout2.visibility = View.GONE
        }

        backImageView.setOnClickListener {
            onBackPressed()
        }

        mainViewModel.percentLiveData.observe(this, Observer {
            // 분석 진행 퍼센트. 중간 과정이 표시된다.
            percentTextView.text = if (it == 100) {
                stopAnalyzeButton.visibility = View.GONE
                "분석이 완료되었습니다."
            } else {
                "현재 ${it}% 진행중입니다."
            }
        })

        mainViewModel.countLiveData.observe(this, Observer {
            chattingTextView.text = "${it.decimalFormat()}개"
        })

        mainViewModel.selectedRoomName.observe(this, Observer {
            roomNameTextView.text = it
        })

        // Only the list sizes of userInfos and keywordInfos are displayed, each formatted with
        // decimalFormat and given its unit suffix.
        mainViewModel.userInfos.observe(this, Observer {
            userTextView.text = "${it.size.decimalFormat()}명"
        })

        mainViewModel.completeLiveData.observe(this, Observer {
            if (it) {
                this@ChatDisplayAnalyzeDetailActivity.toast("분석이 완료되었습니다.")
            }
        })

        mainViewModel.keywordInfos.observe(this, Observer {
            keywordTextView.text = "${it.size.decimalFormat()}개"
        })

        // isProgress has two observers, and both run on each change: this one toggles the loading
        // view, and the one further down toggles the stop button.
        mainViewModel.isProgress.observe(this, Observer {
            if (it) {
                loadingView.show()
            } else {
                loadingView.hide()
            }
        })

        userRatioButton.setOnClickListener {
            goToCommonChart(USER)
        }

        keywordRatioButton.setOnClickListener {
            goToCommonChart(KEYWORD)
        }

        timelineRatioButton.setOnClickListener {
            goToCommonChart(TIMELINE)
        }

        dayOfWeekRatioButton.setOnClickListener {
            goToCommonChart(DAYOFWEEK)
        }

        firstTalkTextView.setOnClickListener {
            goToCommonChart(FIRST_TALK)
        }

        // This runs on every isProgress change, so it can show the stop button again after the
        // percent observer or the click handler has hidden it.
        mainViewModel.isProgress.observe(this, Observer {
            stopAnalyzeButton.setVisibility(if(it) View.VISIBLE else View.GONE)
        })

        stopAnalyzeButton.setOnClickListener {
            // The button is hidden right away instead of waiting for isProgress to change.
            mainViewModel.completeAnalyze()
            stopAnalyzeButton.visibility = View.GONE
        }
    }

    private fun goToCommonChart(type : String) {
        // Comparing with true treats a value that is not yet set (null) as incomplete, so the
        // chart opens only after completion, with the chosen constant passed under the key type.
        if(mainViewModel.completeLiveData.value == true) {
            val intent = Intent(this, DetailAnalyzeChartActivity::class.java)
            intent.putExtra("type", type)
            startActivity(intent)
        } else {
            this@ChatDisplayAnalyzeDetailActivity.toast("아직 정리중입니다. 조금만 기다려주세요.")
        }
    }

    private fun loadAds() {
        adLoader = AdLoader.Builder(this, getString(R.string.admob_faq_native_key))
            .forNativeAd {
                nativeLongView2.setNativeAd(it)
                progressView2.setVisibility(View.GONE)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adFrameLayout2.setVisibility(View.GONE)
                    progressView2.setVisibility(View.GONE)
                    nativeLongView2.setVisibility(View.GONE)
                }
            })
            .build()
        adLoader.loadAd(AdKey.getAdRequest())
    }

    override fun onDestroy() {
        // stopAnalyze is requested on the view model before super.onDestroy runs.
        mainViewModel.stopAnalyze()
        super.onDestroy()
    }
}
