/*
 * Builds a fresh default AdRequest; @JvmStatic lets Java call Ad.getAdRequest() directly.
 */
package me.hello.chatbot.util

import com.google.android.gms.ads.AdRequest
import kotlin.jvm.JvmStatic

class Ad {

    companion object {
        @JvmStatic
        fun getAdRequest(): AdRequest {
            return AdRequest.Builder().build()
        }
    }
}
