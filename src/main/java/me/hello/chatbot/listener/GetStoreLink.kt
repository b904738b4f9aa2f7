package me.hello.chatbot.listener

import android.content.Context

/** The store link the guide reply ends with. */
fun getStoreLink(context: Context): String =
    "https://play.google.com/store/apps/details?id=${context.packageName}"
