// Stand-in for AdMob's rewarded ads: a load always fails with "no fill" (see ../Ads.kt).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.noFill

abstract class RewardedAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity, listener: OnUserEarnedRewardListener)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            noFill { callback.onAdFailedToLoad(it) }
    }
}

fun interface OnUserEarnedRewardListener {
    /**
     * The SDK passes a RewardItem here; this stub passes a bare Int amount.
     */
    fun onUserEarnedReward(amount: Int)
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
