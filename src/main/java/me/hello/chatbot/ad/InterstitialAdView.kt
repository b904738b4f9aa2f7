/*
 * Full-screen overlay that blocks touches while an interstitial ad loads and shows, then hands
 * control back through disappearFunction. showSplashAndAd starts a load on the main thread unless
 * a load is pending or an ad is already held. When the load finishes while an activity is visible,
 * the ad is shown. A load failure, a show failure, a thrown exception or the ad appearing each
 * call disappear. A load that finishes while no activity is visible keeps the ad and calls
 * nothing.
 */
package me.hello.chatbot.ad

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R

class InterstitialAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mInterstitialAd: InterstitialAd? = null
    private var mAdIsLoading = false
    /**
     * The host must set this before loading; while it is null, disappear does nothing and the
     * overlay stays.
     */
    var disappearFunction: (() -> Unit)? = null

    private fun setUpViews(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_interstitial_ad_view, this)
        view.isClickable = true //터치가 아래의 뷰로 전달되지 않도록 하기 위해
    }

    private fun loadAd(context: Context, activity: Activity) {
        InterstitialAd.load(context,
            context.getString(R.string.admob_front_key),
            AdKey.getAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mAdIsLoading = false
                    // The cast requires the application to be OpenChatApp. If no activity is
                    // visible, the ad stays in mInterstitialAd and the overlay is not removed
                    // here.
                    if ((context.applicationContext as OpenChatApp).isActivityVisible()){
                        showInterstitial(activity)
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    mAdIsLoading = false
                    disappear()
                }
            })
    }

    private fun showInterstitial(activity: Activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    disappear()
                }

                override fun onAdShowedFullScreenContent() {
                    // The overlay is removed as soon as the ad covers the screen, not when the ad
                    // is dismissed.
                    disappear()
                }
            }
            mInterstitialAd?.show(activity)
        } else disappear()
    }

    fun disappear() {
        disappearFunction?.invoke()
    }

    fun showSplashAndAd(context: Context, activity: Activity) {
        val handler = CoroutineExceptionHandler { _, _ ->
            disappear()
        }
        // The Default dispatcher only leads into Main, and the handler turns any exception in the
        // block into disappear.
        GlobalScope.launch(Dispatchers.Default + handler) {
            withContext(Dispatchers.Main + handler) {
                // A held but unshown ad also blocks a new load, and this call does not show that
                // ad.
                if (!mAdIsLoading && mInterstitialAd == null) {
                    mAdIsLoading = true
                    loadAd(context, activity)
                }
            }
        }
    }

    init {
        setUpViews(context)
    }
}
