package me.hello.chatbot.chatroom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import me.hello.chatbot.BaseActivity
import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.chatroom.fragment.ChatGroupFragment
import me.hello.chatbot.chatroom.fragment.ChatInRoomFragment
import me.hello.chatbot.chatroom.permission.PermissionFragment
import me.hello.chatbot.extensions.isFreeApp

/**
 * The hub: the list of rooms, with a room opened on top of it. The extra "room" opens that room
 * at once; "showAds" false keeps the interstitial away.
 */
class ChatActivity : BaseActivity() {

    private var interstitialAd: InterstitialAd? = null
    private var showAds = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        showAds = intent.getBooleanExtra("showAds", true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.chatContainer, ChatGroupFragment())
                .commit()
            intent.getStringExtra("room")?.let { addChatInRoomFragment(it) }
        }
        // The stored messages are announced by notifications, which need this permission from
        // Android 13 on. A recreated activity gets the dialog back from its saved state.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Each hub shows its own dialog: its permission launcher belongs to this host.
            PermissionFragment().show(supportFragmentManager, "permission")
        }
    }

    fun addChatInRoomFragment(roomName: String) {
        val fragment = ChatInRoomFragment()
        fragment.arguments = bundleOf("roomname" to roomName)
        supportFragmentManager.beginTransaction()
            .add(R.id.chatContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun loadInterstitialAd() {
        if (!showAds || !isFreeApp() || interstitialAd != null) return
        InterstitialAd.load(this, getString(R.string.admob_front_key), AdKey.getAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@ChatActivity.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            })
    }

    /**
     * Shows the loaded interstitial once; an ad is shown only once, so the reference is dropped.
     */
    fun showAd() {
        if (isFinishing) return
        interstitialAd?.show(this)
        interstitialAd = null
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatActivity::class.java))
        }
    }
}
