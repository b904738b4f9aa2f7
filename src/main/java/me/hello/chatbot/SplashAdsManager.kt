package me.hello.chatbot

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import me.hello.chatbot.ad.AdKey

/**
 * Process-wide singleton, so a loaded ad is shared by every caller of getInstance.
 */
class SplashAdsManager private constructor() {

    private var mAdIsLoading = false
    private var mInterstitialAd: InterstitialAd? = null

    companion object {
        private val instance = SplashAdsManager()

        fun getInstance(): SplashAdsManager {
            return instance
        }
    }

    /**
     * Starts a new load on every call. It returns the shared instance so calls can be chained.
     */
    fun loadAd(context: Context): SplashAdsManager {
        InterstitialAd.load(
            context, context.getString(R.string.admob_splash_key), AdKey.getAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd
                    mAdIsLoading = false
                    // The context's application must be OpenChatApp or this cast throws. If no
                    // activity is resumed, or the context is no activity to show it on, the loaded
                    // ad is kept for a later startAds call.
                    if ((context.applicationContext as OpenChatApp).isActivityVisible() && context is Activity) {
                        startAds(context)
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    mInterstitialAd = null
                    mAdIsLoading = false
                }
            })

        return instance
    }

    fun startAds(activity: Activity) {
        // Both callbacks drop the reference once the ad is dismissed or fails to show, so a used
        // ad is not kept.
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                }
            }
            mInterstitialAd?.show(activity)
        }
    }
}
