/*
 * Wraps a lambda as an AnimatorListener that forwards only the end event; the other callbacks do
 * nothing.
 */
package me.hello.chatbot.avatarview

import android.animation.Animator

fun onAnimationEnd(onEnd: (Animator) -> Unit): Animator.AnimatorListener {
    return object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }
        override fun onAnimationEnd(animation: Animator) {
            // Also reached after cancel(), since Android ends a cancelled animator.
            onEnd(animation)
        }
        override fun onAnimationCancel(animation: Animator) {
        }
        override fun onAnimationStart(animation: Animator) {
        }
    }
}
