/*
 * Draws a gray 90° arc over the image while an animator runs. Each animator update stores the new
 * start angle and redraws the view.
 */
package me.hello.chatbot.avatarview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image with a turning arc drawn around it while it is animating.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * The stroke is 8 px wide, which is why the arc is inset by half of it.
     */
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        color = Color.GRAY
    }
    private var animator: ValueAnimator? = null
    private var angle = 0f

    fun setAnimating(animating: Boolean) {
        animator?.cancel()
        // Any earlier animator is cancelled first. The new animator's float value becomes the
        // arc's start angle on every frame.
        animator = if (animating) Animation.loopAnimator.apply {
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
            start()
        } else null
        // Redraws at once so that turning the animation off removes the arc.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animator != null) {
            // The 4 px inset keeps the whole stroke inside the view bounds. The arc sweeps 90°
            // clockwise from angle.
            canvas.drawArc(4f, 4f, width - 4f, height - 4f, angle, 90f, false, arcPaint)
        }
    }
}
