// Stand-in for angads25 android-toggle's LabeledSwitch (not served): an ON/OFF toggle that flips on a tap and tells its listener.
package com.github.angads25.toggle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

fun interface OnToggledListener {
    fun onSwitched(labeledSwitch: LabeledSwitch, isOn: Boolean)
}

class LabeledSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var onToggledListener: OnToggledListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Setting it from code only redraws; the listener hears taps, as in the library. */
    var isOn = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        isClickable = true
    }

    fun setOnToggledListener(listener: OnToggledListener) {
        onToggledListener = listener
    }

    override fun performClick(): Boolean {
        isOn = !isOn
        onToggledListener?.onSwitched(this, isOn)
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        paint.color = if (isOn) Color.rgb(0x3B, 0x82, 0xF6) else Color.GRAY
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (isOn) width - radius else radius, radius, radius * 0.8f, paint)
        paint.textSize = radius * 0.8f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(if (isOn) "ON" else "OFF", width / 2f, radius + paint.textSize / 3, paint)
    }
}
