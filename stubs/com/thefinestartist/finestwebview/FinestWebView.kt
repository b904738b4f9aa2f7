// Stand-in for FinestWebView-Android (not served): opens the url in a WebView screen with the given transitions.
package com.thefinestartist.finestwebview

import android.app.Activity
import android.content.Intent

/**
 * Shows a bare WebView, without the library's toolbar or menu.
 */
class FinestWebView {
    class Builder(private val activity: Activity) {
        private val animations = IntArray(4)

        fun setCustomAnimations(openEnter: Int, openExit: Int, closeEnter: Int, closeExit: Int) =
            apply { intArrayOf(openEnter, openExit, closeEnter, closeExit).copyInto(animations) }

        fun show(url: String) {
            activity.startActivity(
                Intent(activity, FinestWebViewActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("closeAnimations", intArrayOf(animations[2], animations[3]))
            )
            activity.overridePendingTransition(animations[0], animations[1])
        }
    }
}
