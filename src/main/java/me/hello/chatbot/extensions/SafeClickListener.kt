package me.hello.chatbot.extensions

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only when the last one passed is at least defaultInterval ms ago.
 */
class SafeClickListener(
    private val defaultInterval: Int = 1000,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
