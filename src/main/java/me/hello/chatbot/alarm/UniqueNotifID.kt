package me.hello.chatbot.alarm

import java.util.Date

/** 알림을 위한 Unique ID를 제공합니다. */
object UniqueNotifID {
    /**
     * Epoch seconds modulo Int.MAX_VALUE; calls in the same second get the same ID.
     */
    @JvmStatic
    val id: Int get() = (Date().time / 1000L % Int.MAX_VALUE).toInt()
}
