package me.hello.chatbot.extensions

import android.app.Activity
import me.hello.chatbot.OpenChatApp

/**
 * Tell the app that the activity is on screen (resumed) or no longer (paused).
 */
fun activityResumed(activity: Activity) {
    (activity.application as OpenChatApp).activityResumed()
}

fun activityPaused(activity: Activity) {
    (activity.application as OpenChatApp).activityPaused()
}
