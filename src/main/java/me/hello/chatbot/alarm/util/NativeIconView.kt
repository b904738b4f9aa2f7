/*
 * Shows a native ad with an optional icon in a view inflated from ad_native_icon_banner.
 * setNativeAd copies the headline, body and call-to-action into their text views and registers
 * them on the NativeAdView. It then shows or hides the icon and passes the ad to the NativeAdView
 * last. The ad reference is kept so destroyNativeAd can release it.
 */
package me.hello.chatbot.alarm.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import me.hello.chatbot.R

class NativeIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var nativeAd: NativeAd? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ad_native_icon_banner, this)
    }

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad

        val headline: String? = ad.headline
        val callToAction: String? = ad.callToAction
        val icon: NativeAd.Image? = ad.icon
        val secondLine: String? = ad.body

        val headlineView: TextView = findViewById(R.id.headline)
        val ctaView: TextView = findViewById(R.id.cta)
        val adIconView: ImageView = findViewById(R.id.adIcon)
        val secondlineView: TextView = findViewById(R.id.secondline)

        val adView: NativeAdView = findViewById(R.id.ad_frame)

        headlineView.setText(ad.headline)
        adView.headlineView = headlineView

        secondlineView.setText(secondLine)
        adView.bodyView = secondlineView

        adView.callToActionView = ctaView

        headlineView.text = headline
        ctaView.text = callToAction

        // With no icon in the ad, GONE removes the icon slot from the layout, so no empty space is
        // left where the image would be.
        if (icon != null) {
            adIconView.setVisibility(View.VISIBLE)
            adIconView.setImageDrawable(icon.drawable)
        } else {
            adIconView.setVisibility(View.GONE)
        }

        adView.setNativeAd(ad)
    }


    /**
     * Does nothing if setNativeAd was never called, because the stored ad is still null.
     */
    fun destroyNativeAd() {
        nativeAd?.destroy()
    }
}
