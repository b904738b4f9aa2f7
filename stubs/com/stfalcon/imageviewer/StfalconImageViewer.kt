// Stand-in for StfalconImageViewer (not served): a full-screen dialog paging through the images, with an optional overlay view.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

fun interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}

fun interface OnImageChangeListener {
    fun onImageChange(position: Int)
}

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    /**
     * The dialog always uses a black full-screen theme; the library's background colour and
     * transition options have no counterpart here.
     */
    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    fun show(): StfalconImageViewer<T> {
        val pager = ViewPager(builder.context)
        pager.id = View.generateViewId()
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = builder.images.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            // Pages are plain ImageViews, so unlike the library there is no pinch zoom and no
            // swipe to dismiss.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ImageView(container.context).also {
                    builder.imageLoader.loadImage(it, builder.images[position])
                    container.addView(it)
                }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        pager.currentItem = builder.startPosition
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                builder.imageChangeListener?.onImageChange(position)
            }
        })
        dialog.setContentView(FrameLayout(builder.context).apply {
            addView(pager)
            builder.overlayView?.let { addView(it) }
        })
        dialog.show()
        return this
    }

    class Builder<T>(val context: Context, val images: List<T>, val imageLoader: ImageLoader<T>) {
        var startPosition = 0
        var imageChangeListener: OnImageChangeListener? = null
        var overlayView: View? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }
        fun withImageChangeListener(listener: OnImageChangeListener) = apply { imageChangeListener = listener }
        fun withOverlayView(view: View) = apply { overlayView = view }
        fun show() = StfalconImageViewer(this).show()
    }
}
