/*
 * Shows a Google Mobile Ads native ad in a FrameLayout built from the ad_medium_native layout. It
 * follows the same steps as the long variant, but it also registers a MediaView, where the ad's
 * main image or video is shown. Creating the view inflates the layout, and setNativeAd fills the
 * text and icon views. It then registers them and binds the ad. The ad is kept for
 * destroyNativeAd.
 */
package me.hello.chatbot.ad

class NativeMediumView @JvmOverloads constructor(
    context: android.content.Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0
) : android.widget.FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setNativeAd runs; only destroyNativeAd reads it.
     */
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null

    init {
        val inflater = context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as android.view.LayoutInflater
        // Inflating with this as the root makes the layout's views children of this FrameLayout,
        // which the lookups below depend on.
        inflater.inflate(me.hello.chatbot.R.layout.ad_medium_native, this)
    }

    fun setNativeAd(ad: com.google.android.gms.ads.nativead.NativeAd) {
        this.nativeAd = ad

        val headline = ad.headline
        val cta = ad.callToAction
        val icon = ad.icon
        val secondline = ad.body

        val headlineTextView = findViewById<android.widget.TextView>(me.hello.chatbot.R.id.headline)
        val adIconImageView = findViewById<android.widget.ImageView>(me.hello.chatbot.R.id.adIcon)
        val ctaTextView = findViewById<android.widget.TextView>(me.hello.chatbot.R.id.cta)
        val secondlineTextView = findViewById<android.widget.TextView>(me.hello.chatbot.R.id.secondline)
        // This layout has a MediaView slot, while the long variant has none.
        val mediaView = findViewById<com.google.android.gms.ads.nativead.MediaView>(me.hello.chatbot.R.id.mediaView)

        val adFrame = findViewById<com.google.android.gms.ads.nativead.NativeAdView>(me.hello.chatbot.R.id.ad_frame)

        headlineTextView.text = ad.headline
        adFrame.headlineView = headlineTextView

        secondlineTextView.text = secondline
        adFrame.bodyView = secondlineTextView

        adFrame.callToActionView = ctaTextView

        // With the MediaView registered before binding, the NativeAdView can place the ad's media
        // content there.
        adFrame.mediaView = mediaView

        headlineTextView.text = headline
        ctaTextView.text = cta

        // When the ad has no icon, the image view is set to GONE rather than left empty, so it
        // uses no space.
        if (icon != null) {
            adIconImageView.visibility = android.view.View.VISIBLE
            adIconImageView.setImageDrawable(icon.drawable)
        } else {
            adIconImageView.visibility = android.view.View.GONE
        }

        // The ad is bound last, once the headline, body, call-to-action and media views are all
        // registered.
        adFrame.setNativeAd(ad)
    }

    fun destroyNativeAd() {
        // Does nothing if no ad was ever set.
        nativeAd?.destroy()
    }
}
