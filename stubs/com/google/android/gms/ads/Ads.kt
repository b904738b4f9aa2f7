// Stand-in for Google AdMob (play-services-ads), which is not served: no ad ever loads; every load
// reports a "no fill" failure through the caller's own callback, so the code's no-ad path runs.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

/** The failure every load reports: there is no ad server here. */
internal fun noFill(report: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post { report(LoadAdError(3, "No fill.", "com.google.android.gms.ads")) }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}

    @JvmStatic
    fun setAppMuted(muted: Boolean) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

/** A banner frame that never fills. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = noFill { adListener?.onAdFailedToLoad(it) }
}

class AdLoader private constructor(private val listener: AdListener?) {
    fun loadAd(request: AdRequest) = noFill { listener?.onAdFailedToLoad(it) }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        fun forNativeAd(onLoaded: (com.google.android.gms.ads.nativead.NativeAd) -> Unit) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(listener)
    }
}
