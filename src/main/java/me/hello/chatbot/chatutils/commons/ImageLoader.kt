package me.hello.chatbot.chatutils.commons

import android.widget.ImageView

/**
 * Loads the image at url into imageView; the lists call it for avatars and message pictures.
 */
fun interface ImageLoader {
    fun loadImage(imageView: ImageView, url: String?, payload: Any?)
}
