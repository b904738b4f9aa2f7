/*
 * Builds share text from the share string resource, a newline, and a store link formed from this
 * app's package name.
 */
package me.hello.chatbot.util

import android.content.Context
import me.hello.chatbot.R

fun getShareText(context: Context): String {
    val builder = StringBuilder()
    builder.append(context.getString(R.string.setting_share_text))
        .append("\n")
        .append("https://play.google.com/store/apps/details?id=${context.packageName}")
    return builder.toString()
}
