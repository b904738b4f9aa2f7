/*
 * Runs the alarm home screen. On creation it records an open in SharedPref, binds its views and
 * builds a one-page ViewPager2 linked to a TabLayout. On each resume it asks the system whether
 * RingAlarmService is running. If it is, it rebuilds the ringing data the service saved in shared
 * preferences and opens RingAlarmActivity with it, so coming back here during an alarm leads to
 * the ringing screen.
 */
package me.hello.chatbot.alarm

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import dagger.hilt.android.AndroidEntryPoint

import me.hello.chatbot.R
import me.hello.chatbot.alarm.game.RingAlarmActivity
import me.hello.chatbot.alarm.service.RingAlarmService
import me.hello.chatbot.alarm.util.SharedPref

@AndroidEntryPoint
class AlarmMainActivity : Hilt_AlarmMainActivity() {
    lateinit var viewpager: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var ad_view_container: FrameLayout
    lateinit var containerFragment: FrameLayout

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, AlarmMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_main)
        SharedPref.getOpenCount()
        // Runs on every onCreate, so recreation after a configuration change also counts as an
        // open.
        SharedPref.addOpenCount()

        viewpager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tabLayout)
        ad_view_container = findViewById(com.allabout.katok.R.id.ad_view_container)

        setUpMultiTab()
    }

    /**
     * Walks the system's running-service list and returns true on the first class-name match, or
     * false if none matches or the list is empty.
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun setUpMultiTab() {
        val viewPagerAdapter = MultiAdapter(this)
        // Only one page is added, so the mediator below makes a single tab at position 0.
        viewPagerAdapter.addFragment(AlarmFragment(), title = "tab0")
        viewpager.adapter = viewPagerAdapter
        viewpager.offscreenPageLimit = 1
        // The third argument turns off auto-refresh on adapter changes and the fourth makes tab
        // clicks scroll smoothly; other positions would keep a plain tab.
        TabLayoutMediator(tabLayout, viewpager, false, true) { tab, position ->
            when (position) {
                0 -> {
                    tab.setCustomView(R.layout.tab_main)
                    tab.customView?.findViewById<ImageView>(R.id.tabIcon)
                        ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selector_tab_main_color))
                    tab.customView?.findViewById<TextView>(R.id.tabText)?.text = getString(R.string.alarm)
                }
            }
        }.attach()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so each return to the foreground while the service runs opens
        // the ringing screen again.
        if (isServiceRunning(this,RingAlarmService::class.java)){
            RingAlarmService.retrieveDataFromSharedPreferencesAsBundle(this).let { ringAlarmBundle ->
                startActivity(
                    RingAlarmActivity.getIntent(this, ringAlarmBundle)
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

}
