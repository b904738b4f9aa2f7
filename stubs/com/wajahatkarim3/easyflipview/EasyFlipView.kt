// Stand-in for EasyFlipView (com.wajahatkarim3.easyflipview, not served): shows its front (last) child and flips to its back (first) child on a tap.
package com.wajahatkarim3.easyflipview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class EasyFlipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    enum class FlipState { FRONT_SIDE, BACK_SIDE }

    fun interface OnFlipAnimationListener {
        fun onViewFlipCompleted(easyFlipView: EasyFlipView, newCurrentSide: FlipState)
    }

    /**
     * Unused here: a tap swaps the two children's visibility at once, while the library animates
     * the flip over this many milliseconds.
     */
    var flipDuration = 400
    var flipEnabled = true
    private var currentSide = FlipState.FRONT_SIDE
    private var onFlipListener: OnFlipAnimationListener? = null

    fun setOnFlipListener(onFlipListener: OnFlipAnimationListener) {
        this.onFlipListener = onFlipListener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        showCurrentSide()
        setOnClickListener {
            if (!flipEnabled) return@setOnClickListener
            currentSide = if (currentSide == FlipState.FRONT_SIDE) FlipState.BACK_SIDE else FlipState.FRONT_SIDE
            showCurrentSide()
            onFlipListener?.onViewFlipCompleted(this, currentSide)
        }
    }

    private fun showCurrentSide() {
        getChildAt(0)?.visibility = if (currentSide == FlipState.BACK_SIDE) VISIBLE else GONE
        getChildAt(1)?.visibility = if (currentSide == FlipState.FRONT_SIDE) VISIBLE else GONE
    }
}
