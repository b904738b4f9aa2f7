// Stand-in for yanzhenjie Album's item dividers (served build is on the old support library): an androidx ItemDecoration that spaces the items and paints the gaps.
package com.yanzhenjie.album.widget.divider

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class Divider : RecyclerView.ItemDecoration() {
    abstract fun getWidth(): Int
    abstract fun getHeight(): Int
}

/** Leaves [width] px right of and [height] px below each item, painted in [color]. */
open class Api21ItemDivider(color: Int, private val width: Int, private val height: Int) : Divider() {
    private val paint = Paint().apply { this.color = color }

    override fun getWidth() = width
    override fun getHeight() = height

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, width, height)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            canvas.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + width).toFloat(), (child.bottom + height).toFloat(), paint)
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}
