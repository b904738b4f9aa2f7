/*
 * Shows a theme screen for the messenger package named by KAKAOTALK_PACKAGE_NAME. If that package
 * is installed, the user can apply this app's theme, which opens a settings deep link carrying
 * this app's package name; if not, a store button offers to install it. onCreate starts loading
 * one rewarded ad into rewardedAd, which is shared by the load callback and the apply dialog. The
 * dialog shows that ad when one has loaded and applies the theme only when the ad is dismissed.
 * applyTheme, the store button and the close button each finish the activity.
 */
package me.hello.chatbot.theme

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import me.hello.chatbot.R

class ThemeMainActivity : Activity() {

    companion object {
        /**
         * applyTheme appends this app's packageName to this prefix, so for a package named a.b the
         * URI ends in theme/a.b.
         */
        private const val KAKAOTALK_SETTINGS_THEME_URI = "kakaotalk://settings/theme/"
        const val KAKAOTALK_PACKAGE_NAME = "com.kakao.talk"
        private const val MARKET_URI = "market://details?id="
    }

    /**
     * Null until the asynchronous load succeeds, after a failed load, and again once the ad is
     * dismissed or fails to show, so each loaded ad is shown at most once.
     */
    var rewardedAd: RewardedAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.theme_activity_main)
        setSystemStatusBar()
        val applyButton: Button = findViewById(R.id.apply)
        val moreThemesButton: Button = findViewById(R.id.otherThemeButton)

        moreThemesButton.setOnClickListener {
            goToAllThatMsg()
        }

        // Only one load is started for each creation of this activity, so once rewardedAd is
        // cleared, later taps take the branch that applies the theme directly.
        var adRequest = AdRequest.Builder().build()

        // The load finishes later, so a tap on the apply button before then finds rewardedAd still
        // null.
        RewardedAd.load(this,
            getString(R.string.admob_reward_key), adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }
            })

        applyButton.setOnClickListener {
            MaterialDialog(this).apply {
                title(text = "무료로 테마 적용")
                message(text = "프리미엄 테마를 적용하려면 짧은 동영상을 끝까지 시청한 후 적용됩니다.")
                positiveButton(text = "시청하기") {
                    // Without a loaded ad the theme is applied right away
                    if (rewardedAd != null) {
                        rewardedAd?.apply {
                            // The callback is attached before show() so that dismissing the ad
                            // triggers applyTheme.
                            fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    // The reward lambda passed to show() is empty, so dismissal
                                    // alone decides whether the theme is applied.
                                    applyTheme()
                                    rewardedAd = null
                                }

                                // A failed show clears the ad and applies nothing, and a repeated
                                // tap then applies the theme with no ad.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    rewardedAd = null
                                    Toast.makeText(this@ThemeMainActivity, "잠시 후 다시 시도해주세요!", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        rewardedAd?.show(this@ThemeMainActivity) {}
                    } else {
                        applyTheme()
                    }
                }
                negativeButton(text = "취소")
                show()
            }

        }


        val closeButton: ImageView = findViewById(R.id.closeImageView)
        closeButton.setOnClickListener {
            finish()
        }


        val kakaotalkMarketButton: Button = findViewById(R.id.market)
        kakaotalkMarketButton.setOnClickListener {
            // The market scheme opens a store app; if no activity handles it, the https store page
            // is opened in its place.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(MARKET_URI + KAKAOTALK_PACKAGE_NAME)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$KAKAOTALK_PACKAGE_NAME")
                    )
                )
            }
            finish()
        }

        // Exactly one of the two buttons is visible: apply when the package is found, the store
        // link when it is not.
        if (isKakaoTalkInstalled()) {
            applyButton.visibility = View.VISIBLE
            kakaotalkMarketButton.visibility = View.GONE
        } else {
            applyButton.visibility = View.GONE
            kakaotalkMarketButton.visibility = View.VISIBLE
        }
    }


    /**
     * Sends an ACTION_VIEW intent to the theme deep link, then closes this screen.
     */
    fun applyTheme() {
        val intent = Intent(Intent.ACTION_VIEW).also {
            it.data = Uri.parse(KAKAOTALK_SETTINGS_THEME_URI + packageName)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Opens the developer page over https and falls back to the market scheme if no activity
     * handles it.
     */
    fun goToAllThatMsg() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market" + "://developer?id=" + "SampleStudio")
                )
            )
        }
    }

    /**
     * runCatching swallows any exception from the window styling, and the result is discarded. On
     * API R and above the insets controller sets the light status bar appearance; older versions
     * set the equivalent decor view flag. Both ask for dark status bar icons.
     */
    private fun setSystemStatusBar() = runCatching {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.statusBarColor, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var insetsController = window.insetsController
            insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package cannot be found, and that maps
     * to false.
     */
    fun isKakaoTalkInstalled(): Boolean = try {
        packageManager.getPackageInfo(KAKAOTALK_PACKAGE_NAME, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }


}
