/*
 * Hosts a Google Mobile Ads native ad in a FrameLayout filled from the ad_long_native layout. The
 * constructor inflates the layout into this view, and setNativeAd then copies the ad's headline,
 * body, call-to-action and optional icon into it. It registers those views with the NativeAdView
 * and binds the ad last. The ad is kept so that destroyNativeAd can release it later.
 */
package me.hello.chatbot.ad

class NativeLongView @JvmOverloads constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0) : android.widget.FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Stays null until setNativeAd runs; only destroyNativeAd reads it.
     */
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null

    init {
        val inflater = context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as android.view.LayoutInflater
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls in setNativeAd can find them.
        inflater.inflate(me.hello.chatbot.R.layout.ad_long_native, this)
    }

    fun setNativeAd(ad: com.google.android.gms.ads.nativead.NativeAd) {
        this.nativeAd = ad

        val headline = ad.headline
        val cta = ad.callToAction
        val icon = ad.icon
        val secondline = ad.body

        val headlineTextView = findViewById<android.widget.TextView>(me.hello.chatbot.R.id.headline2)
        val adIconImageView = findViewById<android.widget.ImageView>(me.hello.chatbot.R.id.adIcon2)
        val ctaTextView = findViewById<android.widget.TextView>(me.hello.chatbot.R.id.cta2)
        val secondlineTextView = findViewById<android.widget.TextView>(me.hello.chatbot.R.id.secondline2)

        val adFrame = findViewById<com.google.android.gms.ads.nativead.NativeAdView>(me.hello.chatbot.R.id.ad_frame2)

        headlineTextView.text = ad.headline
        // Each view given to the NativeAdView as an asset view counts as part of the ad for clicks
        // and tracking.
        adFrame.headlineView = headlineTextView

        secondlineTextView.text = secondline
        adFrame.bodyView = secondlineTextView

        adFrame.callToActionView = ctaTextView

        headlineTextView.text = headline
        ctaTextView.text = cta

        // The icon is optional; without one the image view is GONE, so it takes no layout space.
        if (icon != null) {
            adIconImageView.visibility = android.view.View.VISIBLE
            adIconImageView.setImageDrawable(icon.drawable)
        } else {
            adIconImageView.visibility = android.view.View.GONE
        }

        // This runs after every asset view is assigned, so the NativeAdView binds the ad with all
        // its views in place.
        adFrame.setNativeAd(ad)
    }

    fun destroyNativeAd() {
        // Does nothing if setNativeAd was never called.
        nativeAd?.destroy()
    }
}
