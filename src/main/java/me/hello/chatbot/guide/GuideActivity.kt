/*
 * Shows a guide screen whose native ad area appears only when isFreeApp() is true. onCreate sets
 * the layout, then either shows the ad frame and calls loadAds or hides the frame. loadAds builds
 * an AdLoader that puts the ad into the NativeLongView on success, or hides the ad views on
 * failure. Tapping the notification text opens the system notification-listener settings, and one
 * guide section shows only when getAppType returns "katok".
 */
package me.hello.chatbot.guide

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.ad.NativeLongView
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.util.getAppType

class GuideActivity : AppCompatActivity() {

    /**
     * Assigned only in loadAds, so it stays uninitialized for non-free apps, and reading it there
     * would throw.
     */
    private lateinit var adLoader: AdLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        if (isFreeApp()) {
            findViewById<FrameLayout>(R.id.adFrameLayout).visibility = View.VISIBLE
            loadAds()
        } else {
            findViewById<FrameLayout>(R.id.adFrameLayout).visibility = View.GONE
        }

        findViewById<TextView>(R.id.notificationPermissionView).setOnClickListener {
            // Opens the system screen where the user grants notification-listener access to apps.
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.backImageView2).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.onlyKatalkGuideLayout).visibility = if (getAppType(this) != "katok") View.GONE else View.VISIBLE

    }

    private fun loadAds() {
        adLoader = AdLoader.Builder(this, getString(R.string.admob_faq_native_key))
            .forNativeAd { ad: NativeAd ->
                findViewById<NativeLongView>(R.id.nativeLongView).setNativeAd(ad)
                // Once the ad is shown, the loading spinner is no longer needed.
                findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Hide the whole ad area when no ad could be loaded.
                    findViewById<FrameLayout>(R.id.adFrameLayout).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                    findViewById<NativeLongView>(R.id.nativeLongView).visibility = View.GONE
                }
            })
            .build()

        // The load is asynchronous, so the callbacks above run later, after onCreate has returned.
        adLoader.loadAd(AdKey.getAdRequest())
    }
}
