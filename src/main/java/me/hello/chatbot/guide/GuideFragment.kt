/*
 * Inflates fragment_guide and makes its openGuideButton start GuideActivity, building the intent
 * from the clicked view's context.
 */
package me.hello.chatbot.guide

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import me.hello.chatbot.R

/**
 * Guide tab of MainActivity: opens the guide screen.
 */
class GuideFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_guide, container, false)

    /**
     * The button is wired here because the view returned by onCreateView exists only from this
     * point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.openGuideButton).setOnClickListener {
            startActivity(Intent(it.context, GuideActivity::class.java))
        }
    }
}
