/*
 * Hosts the notification screens: a frame holding NotiListFragment and a navigation host, with two
 * header buttons that switch which one is visible. The companion startActivity opens it without a
 * transition animation. Only visibility changes between the two, so both containers stay alive and
 * keep their state.
 */
package me.hello.chatbot.allmsg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

import me.hello.chatbot.R

class NotiMainActivity : FragmentActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, NotiMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, otherwise Android throws.
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        setContentView(R.layout.activity_noti_main)

        val layout = findViewById<FrameLayout>(R.id.fragment_container)
        val view = findViewById<FragmentContainerView>(R.id.navHost)

        // Only on a first start: a recreated activity keeps the NotiListFragment it restored.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, NotiListFragment())
                .commit()
        }

        // The back icon closes this screen instead of moving between the two panes.
        findViewById<ImageView>(com.allabout.katok.R.id.backImageView).setOnClickListener {
            finish()
        }

        // The list pane is shown first; the settings pane stays hidden until its button is
        // pressed.
        layout.visibility = View.VISIBLE
        view.visibility = View.GONE

        findViewById<TextView>(R.id.notiListButton).setOnClickListener {
            layout.visibility = View.VISIBLE
            view.visibility = View.GONE
        }

        findViewById<TextView>(R.id.notiSettingButton).setOnClickListener {
            layout.visibility = View.GONE
            view.visibility = View.VISIBLE
        }
    }
}
