/*
 * Hosts the chat analysis screen: it places KaChatAnalyzeFragment in the container, asks for
 * storage read permission, and has the shared view model load the chat file once that permission
 * is held. When isFreeApp() is true it also loads an adaptive banner and preloads an interstitial
 * ad, which showAd displays once and then replaces with a fresh load. Refusing the permission
 * shows a toast and closes the screen.
 */
package me.hello.chatbot.analyzedetail

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.util.isPermissionGranted

class AnalyzeDetailMainActivity: AnalyzeDetailBaseActivity() {

    companion object {
        /**
         * Launches this screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, AnalyzeDetailMainActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var adView: AdView
    private var mAdIsLoading = false
    /**
     * Holds a loaded interstitial until it is shown; null means none is ready.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Gives the banner width in dp: the container's pixel width, or the full screen width when the
     * container is not laid out yet and reports 0, divided by density. For example, 1080 px at
     * density 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_view_container2).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analyze_detail_main)

        if (isFreeApp()) {
            findViewById<FrameLayout>(R.id.ad_view_container2).visibility = FrameLayout.VISIBLE
            loadBanner()
        } else {
            findViewById<FrameLayout>(R.id.ad_view_container2).visibility = FrameLayout.GONE
        }

        // Loads chats only if read permission is already granted. A first run with no permission
        // loads them once it is granted (onRequestPermissionsResult).
        showKakaoChatList()

        // A recreated activity gets the fragment back from its saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.containerLayout, KaChatAnalyzeFragment(), "mainFragment")
                .commit()
        }

        findViewById<ImageView>(R.id.backImageView2).setOnClickListener {
            onBackPressed()
        }

        // The grant or refusal arrives in onRequestPermissionsResult, which then either loads the
        // chats or closes the screen.
        if (!isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStoragePermission()
        }

    }

    /**
     * This is only called when isFreeApp() is true, so the interstitial preload also happens only
     * then.
     */
    private fun loadBanner() {
        adView = AdView(this)
        val adContainerView: FrameLayout = findViewById(R.id.ad_view_container2)
        adContainerView.addView(adView)
        adView.adUnitId = getString(R.string.admob_banner_key)
        adView.adSize = getAdSize()
        adView.loadAd(AdKey.getAdRequest())

        adView.adListener = object : AdListener() {
            // A banner that fails to load hides its container so that it takes no space.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                findViewById<FrameLayout>(R.id.ad_view_container2).visibility = FrameLayout.GONE
            }
        }

        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.admob_fishing_front_key), AdKey.getAdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
                mAdIsLoading = false
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
                mAdIsLoading = false
            }
        })
    }

    /**
     * Does nothing when no interstitial is ready. Otherwise, once the ad is dismissed or fails to
     * show, it is dropped and a new one is loaded, so each loaded ad shows at most once.
     */
    fun showAd() {
        if (mInterstitialAd == null) {
            return
        }

        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                mInterstitialAd = null
                loadInterstitialAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                mInterstitialAd = null
                loadInterstitialAd()
            }

            override fun onAdShowedFullScreenContent() {

            }
        }

        mInterstitialAd?.show(this)
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            1000
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a refusal; requestCode is not checked.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "권한허용시 분석이 가능합니다.", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            showKakaoChatList()
        }
    }

    /**
     * Does nothing without read permission, so onCreate can call it before the permission has been
     * asked for.
     */
    fun showKakaoChatList() {
        if (isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mainViewModel.loadKatalkChatFile(false, this)
        }
    }
}
