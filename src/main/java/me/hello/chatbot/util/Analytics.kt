package me.hello.chatbot.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs the event named key with the text as its item name.
 */
fun sendLogEvent(firebaseAnalytics: FirebaseAnalytics, key: String, text: String) {
    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, text)
    firebaseAnalytics.logEvent(key, bundle)
}
