/*
 * Presents a three-page swipeable onboarding guide with a dot indicator and a back button that
 * closes the screen. onCreate inflates the layout, optionally shows a native ad, then wires the
 * pager, its adapter and the indicator. In the free app, loadAds requests one native ad whose
 * callbacks either fill the ad view or collapse the ad area.
 */
package me.hello.chatbot.analyzedetail.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.ad.NativeLongView
import me.hello.chatbot.analyzedetail.AnalyzeDetailBaseActivity
import me.hello.chatbot.extensions.isFreeApp

class OnAnalyzeDetailBoardingActivity : AnalyzeDetailBaseActivity() {

    /**
     * Page count returned by the adapter; getItem builds a distinct fragment only for positions 0
     * to 2.
     */
    private val NUM_PAGES = 3

    /**
     * Assigned only inside loadAds, which runs only in the free app, so it stays uninitialized
     * otherwise.
     */
    private lateinit var adLoader: AdLoader

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    OnAnalyzeDetailBoardingActivity::class.java
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analyze_detail_onboarding)

        // Any result other than true takes the else branch and hides the ad frame without making a
        // request.
        if (isFreeApp() == true) {
            findViewById<FrameLayout>(R.id.adFrameLayout3).visibility = View.VISIBLE
            loadAds()
        } else {
            findViewById<FrameLayout>(R.id.adFrameLayout3).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.backImageView3).setOnClickListener { finish() }
        findViewById<ViewPager>(R.id.onBoardingViewPager).adapter =
            OnBoardingAdapter((supportFragmentManager))
        findViewById<DotsIndicator>(R.id.indicator).setViewPager(findViewById<ViewPager>(R.id.onBoardingViewPager))
        // With three pages, a limit of 3 keeps every page alive, so swiping never recreates a
        // fragment.
        findViewById<ViewPager>(R.id.onBoardingViewPager).offscreenPageLimit = 3
    }

    inner class OnBoardingAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = NUM_PAGES

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> OnAnalyzeDetailBoardingFirstFragment()
            1 -> OnAnalyzeDetailBoardingSecondFragment()
            2 -> OnAnalyzeDetailBoardingThirdFragment()
            else -> OnAnalyzeDetailBoardingThirdFragment()
        }
    }

    private fun loadAds() {
        adLoader = AdLoader.Builder(
            this@OnAnalyzeDetailBoardingActivity,
            getString(R.string.admob_faq_native_key)
        )
            .forNativeAd { nativeAd: NativeAd ->
                findViewById<NativeLongView>(R.id.nativeLongView3).setNativeAd(nativeAd)
                // The ad is placed into the layout's NativeLongView before the loading spinner is
                // removed.
                findViewById<ProgressBar>(R.id.progressView3).visibility = View.GONE
            }
            .withAdListener(object : AdListener() {
                // On failure the frame, spinner and ad view are all hidden so no empty placeholder
                // remains.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    findViewById<FrameLayout>(R.id.adFrameLayout3).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressView3).visibility = View.GONE
                    findViewById<NativeLongView>(R.id.nativeLongView3).visibility = View.GONE
                }
            })
            .build()
        adLoader.loadAd(AdKey.getAdRequest())
    }

}
