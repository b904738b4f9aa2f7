package me.hello.chatbot.util

import android.content.Context
import me.hello.chatbot.BuildConfig

/**
 * "katok" or "line": the flavour the app is built as.
 */
fun getAppType(context: Context): String = BuildConfig.FLAVOR
