/*
 * Shows a Google Mobile Ads native ad in a custom view inflated from ad_native_banner. The
 * constructor inflates the layout once, and setNativeAd then fills the headline, body and
 * call-to-action texts and registers those views on the NativeAdView. The ad reference is kept so
 * destroyNativeAd can release it when the host is finished with the view.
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

class NativeBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var nativeAd: NativeAd? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ad_native_banner, this)
    }

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad

        val headline: String? = ad.headline
        val cta: String? = ad.callToAction
        val icon: NativeAd.Image? = ad.icon
        val secondLine: String? = ad.body

        val headlineView: TextView = findViewById(R.id.headline)
        val ctaView: TextView = findViewById(R.id.cta)
        val secondlineView: TextView = findViewById(R.id.secondline)

        val adView: NativeAdView = findViewById(R.id.ad_frame)

        headlineView.setText(ad.headline)
        adView.headlineView = headlineView

        secondlineView.setText(secondLine)
        adView.bodyView = secondlineView

        adView.callToActionView = ctaView


        headlineView.text = headline
        ctaView.text = cta

        // Runs after every asset view is registered, so the NativeAdView can link those views to
        // this ad.
        adView.setNativeAd(ad)
    }

    fun destroyNativeAd() {
        nativeAd?.destroy()
    }
}
