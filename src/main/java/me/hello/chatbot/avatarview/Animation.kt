/*
 * Supplies a fresh animator on each property read, so callers never share one instance.
 * setupAnimator runs 0 to 1 linearly; loopAnimator turns 0 to 360 every 2000 ms forever.
 */
package me.hello.chatbot.avatarview

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

object Animation {

    private const val DURATION = 2000L

    val setupAnimator: ValueAnimator
        get() {
            return ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = LinearInterpolator()
            }
        }

    val loopAnimator: ValueAnimator
        get() {
            return ValueAnimator.ofFloat(0f, 360f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = DURATION
                interpolator = LinearInterpolator()
            }
        }
}
