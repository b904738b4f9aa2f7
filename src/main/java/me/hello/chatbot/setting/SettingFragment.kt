/*
 * Shows the settings tab's layout and, when its open-setting button is clicked, starts
 * SettingActivity. The view is inflated in onCreateView, and the listener is attached in
 * onViewCreated, once that view exists.
 */
package me.hello.chatbot.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import me.hello.chatbot.R

/**
 * Settings tab of MainActivity: opens the settings screen.
 */
class SettingFragment : Fragment() {
    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.openSettingButton).setOnClickListener {
            startActivity(Intent(it.context, SettingActivity::class.java))
        }
    }
}
