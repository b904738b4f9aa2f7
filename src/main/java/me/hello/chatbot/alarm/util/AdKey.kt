/*
 * Builds a plain AdRequest with default settings on every call.
 */
package me.hello.chatbot.alarm.util

import com.google.android.gms.ads.AdRequest

class AdKey {
    companion object{
        @JvmStatic
        fun getAdRequest(): AdRequest {
            return AdRequest.Builder().build()
        }
    }
}
