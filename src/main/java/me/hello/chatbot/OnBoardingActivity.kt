/*
 * Runs first-launch onboarding and obtains notification listener access before opening the chat
 * screen. A returning user who has already granted access goes straight to ChatActivity, unless
 * the activity was started with from set to "chat". Otherwise a three-page pager is shown.
 * checkPermission marks the first launch done and either opens chat or sends the user to the
 * listener settings. On return, onActivityResult checks access again and, while it is still
 * missing, shows a popup that either retries or closes the activity.
 */
package me.hello.chatbot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_onboarding.*
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.onboarding.OnBoardingFifthFragment
import me.hello.chatbot.onboarding.OnBoardingFirstFragment
import me.hello.chatbot.onboarding.OnBoardingForthFragment
import me.hello.chatbot.util.SharedHelper

class OnBoardingActivity : BaseActivity() {

    private val NUM_PAGES = 3

    var from = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        from = intent.getStringExtra("from") ?: ""

        // All three conditions must hold to skip onboarding. The return keeps setContentView and
        // the pager from being set up for an activity that is already finishing.
        if (!SharedHelper.isFirstLaunch() && isAllowedNotiPermission(this) && from != "chat") {
            goToChatActivity(intent.getBooleanExtra("showAds", true))
            return
        }

        setContentView(R.layout.activity_onboarding)

        viewPager.adapter = OnBoardingAdapter(supportFragmentManager)
        indicator.setViewPager(viewPager)
        // A limit of 4 is above the page count, so all three pages stay created while the user
        // swipes.
        viewPager.offscreenPageLimit = 4
    }

    private fun goToChatActivity(showAds: Boolean){
        val intent = Intent()
        intent.putExtra("showAds", showAds)
        intent.setClass(this, ChatActivity::class.java)
        ActivityCompat.startActivity(
            this,
            intent,
            ActivityOptionsCompat.makeCustomAnimation(
                this,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            ).toBundle()
        )

        // Finishing removes onboarding from the back stack, so Back from chat does not return
        // here.
        finish()
    }

    fun checkPermission() {
        SharedHelper.setIsNotFirstLaunch()
        if (!isAllowedNotiPermission(this)) {
            Toast.makeText(this, getString(R.string.appname) + getString(R.string.onboarding_noti_permission), Toast.LENGTH_LONG).show()
            startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 2000)
        } else {
            goToChatActivity(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; access is read again directly from the list of enabled
        // listeners.
        if (requestCode == 2000) {
            if (isAllowedNotiPermission(this)) {
                goToChatActivity(false)
            } else {
                showAllowPermissionGuidePopup()
            }
        }
    }

    private fun showAllowPermissionGuidePopup() {
        MaterialDialog(this)
            .message(text = getString(R.string.appname) + getString(R.string.need_alarm_access_permission))
            .positiveButton(R.string.text_confirm){
                checkPermission()
            }
            .negativeButton(R.string.text_close){
                Toast.makeText(this, getString(R.string.need_alarm_access_permission), Toast.LENGTH_LONG).show()
                finish()
            }
            .cancelable(false)
            .show()
    }

    private fun isAllowedNotiPermission(context: Context): Boolean{
        // Access counts as granted only when this app's own package is among the enabled
        // notification listener packages.
        for (name in NotificationManagerCompat.getEnabledListenerPackages(context)) {
            if (name == context.packageName) {
                return true
            }
        }

        return false
    }

    inner class OnBoardingAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {

            // Position 0 and any unexpected position fall through to the first page; positions 1
            // and 2 map to the other two pages.
            return when (position) {
                1 -> OnBoardingForthFragment()
                2 -> OnBoardingFifthFragment()
                else -> OnBoardingFirstFragment()

            }
        }

        override fun getCount(): Int {
            // Show 3 total pages.
            return NUM_PAGES
        }
    }

    companion object {
        /**
         * Passing "chat" as from forces the onboarding pages to show even when setup is already
         * complete.
         */
        fun startActivity(context: Context, from: String) {
            val intent = Intent(context, OnBoardingActivity::class.java)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

}
