// Stand-in for andrognito PatternLockView (not served): a grid of dots that builds a pattern from touches and reports it to its listeners.
package com.andrognito.patternlockview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import com.andrognito.patternlockview.listener.PatternLockViewListener

class PatternLockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class Dot(val row: Int, val column: Int)

    private var dotCount = 3
    private var dotNormalSize = 20
    private var dotSelectedSize = 30
    private var pathWidth = 6
    private var aspectRatioEnabled = false
    private var aspectRatio = 0
    private var viewMode = 0
    private var dotAnimationDuration = 0
    private var pathEndAnimationDuration = 0
    private var correctStateColor = Color.WHITE
    private var inStealthMode = false
    private var tactileFeedbackEnabled = false
    private var inputEnabled = true
    private val listeners = ArrayList<PatternLockViewListener>()
    private val pattern = ArrayList<Dot>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getDotCount() = dotCount
    fun setDotCount(count: Int) { dotCount = count; clearPattern() }
    fun setDotNormalSize(size: Int) { dotNormalSize = size; invalidate() }
    fun setDotSelectedSize(size: Int) { dotSelectedSize = size; invalidate() }
    fun setPathWidth(width: Int) { pathWidth = width; invalidate() }
    fun setAspectRatioEnabled(enabled: Boolean) { aspectRatioEnabled = enabled; requestLayout() }
    fun setAspectRatio(ratio: Int) { aspectRatio = ratio; requestLayout() }
    fun setViewMode(mode: Int) { viewMode = mode; invalidate() }
    /**
     * Both durations are only stored; unlike the library, this stub animates neither the dots nor
     * the end of the path.
     */
    fun setDotAnimationDuration(duration: Int) { dotAnimationDuration = duration }
    fun setPathEndAnimationDuration(duration: Int) { pathEndAnimationDuration = duration }
    fun setCorrectStateColor(color: Int) { correctStateColor = color; invalidate() }
    fun setInStealthMode(stealth: Boolean) { inStealthMode = stealth; invalidate() }
    fun setTactileFeedbackEnabled(enabled: Boolean) { tactileFeedbackEnabled = enabled }
    fun setInputEnabled(enabled: Boolean) { inputEnabled = enabled }
    fun addPatternLockListener(listener: PatternLockViewListener) { listeners.add(listener) }
    fun removePatternLockListener(listener: PatternLockViewListener) { listeners.remove(listener) }

    fun clearPattern() {
        pattern.clear()
        invalidate()
        listeners.forEach { it.onCleared() }
    }

    // Aspect ratio 0 = square, 1 = width bias, 2 = height bias, as in the library.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!aspectRatioEnabled) return
        val side = when (aspectRatio) {
            1 -> measuredWidth
            2 -> measuredHeight
            else -> minOf(measuredWidth, measuredHeight)
        }
        setMeasuredDimension(side, side)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!inputEnabled || !isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pattern.clear()
                listeners.forEach { it.onStarted() }
                hit(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> hit(event.x, event.y)
            MotionEvent.ACTION_UP -> if (pattern.isNotEmpty()) listeners.forEach { it.onComplete(ArrayList(pattern)) }
            else -> return false
        }
        invalidate()
        return true
    }

    private fun cellWidth() = width / dotCount.toFloat()
    private fun cellHeight() = height / dotCount.toFloat()

    // A touch selects a dot when it falls within a third of a cell from the dot's centre.
    private fun hit(x: Float, y: Float) {
        val column = (x / cellWidth()).toInt()
        val row = (y / cellHeight()).toInt()
        if (row !in 0 until dotCount || column !in 0 until dotCount) return
        val dx = x - (column + 0.5f) * cellWidth()
        val dy = y - (row + 0.5f) * cellHeight()
        val radius = minOf(cellWidth(), cellHeight()) / 3
        // Unlike the library, a stroke that crosses an unselected dot lying between two chosen
        // dots does not add it; only dots actually touched join the pattern.
        if (dx * dx + dy * dy > radius * radius || pattern.any { it.row == row && it.column == column }) return
        pattern.add(Dot(row, column))
        if (tactileFeedbackEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        listeners.forEach { it.onProgress(ArrayList(pattern)) }
    }

    override fun onDraw(canvas: Canvas) {
        // The wrong-state mode (2) and unselected dots use fixed red and white here, where the
        // library takes configurable wrong-state and normal-state colours.
        val selectedColor = if (viewMode == 2) Color.RED else correctStateColor
        if (!inStealthMode && pattern.size > 1) {
            paint.color = selectedColor
            paint.strokeWidth = pathWidth.toFloat()
            pattern.zipWithNext { a, b ->
                canvas.drawLine((a.column + 0.5f) * cellWidth(), (a.row + 0.5f) * cellHeight(),
                    (b.column + 0.5f) * cellWidth(), (b.row + 0.5f) * cellHeight(), paint)
            }
        }
        for (row in 0 until dotCount) for (column in 0 until dotCount) {
            val selected = !inStealthMode && pattern.any { it.row == row && it.column == column }
            paint.color = if (selected) selectedColor else Color.WHITE
            canvas.drawCircle((column + 0.5f) * cellWidth(), (row + 0.5f) * cellHeight(),
                (if (selected) dotSelectedSize else dotNormalSize) / 2f, paint)
        }
    }
}
