/*
 * Shows only the headline of a native ad, in a view inflated from ad_native_sosimple. setNativeAd
 * stores the ad, puts the headline in its text view and registers that view as the headline asset.
 * It then passes the ad to the NativeAdView.
 */
package me.hello.chatbot.alarm.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import me.hello.chatbot.R

class NativeSimpleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var nativeAd: NativeAd? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ad_native_sosimple, this)
    }

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad

        // 광고 요소 설정
        val headline: String? = ad.headline
        val cta: String? = ad.callToAction
        val icon: NativeAd.Image? = ad.icon
        val secondLine: String? = ad.body

        val headlineView: TextView = findViewById(R.id.headline)
        val adView: NativeAdView = findViewById(R.id.ad_frame)

        headlineView.setText(ad.headline)
        adView.headlineView = headlineView

        adView.setNativeAd(ad)
    }

    /**
     * Releases the stored ad, and is a no-op before the first setNativeAd call.
     */
    fun destroyNativeAd() {
        nativeAd?.destroy()
    }
}
