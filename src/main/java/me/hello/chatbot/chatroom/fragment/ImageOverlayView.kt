/*
 * A LinearLayout that inflates view_image_overlay into itself and exposes setters for a title, a
 * date string and an image loaded by URL through Glide. The three child views are looked up once
 * in init, and every setter writes straight to them.
 */
package me.hello.chatbot.chatroom.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import me.hello.chatbot.R

class ImageOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleTextView: TextView
    private val dateTextView: TextView
    private val userAvatarImageView: ImageView

    init {
        // With attachToRoot true the returned view is this layout itself, so the lookups search
        // the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_image_overlay, this, true)
        titleTextView = view.findViewById(R.id.titleTextView)
        dateTextView = view.findViewById(R.id.dateTextView)
        userAvatarImageView = view.findViewById(R.id.userAvatarImageView)
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setDate(date: String) {
        dateTextView.text = date
    }

    /**
     * Glide binds the load to the image view's context and replaces any earlier request on the
     * same view.
     */
    fun setImageView(url: String) {
        Glide.with(userAvatarImageView.context)
            .load(url)
            .into(userAvatarImageView)
    }
}
