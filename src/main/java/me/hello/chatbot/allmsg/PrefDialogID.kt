/*
 * One constant for each preference dialog the app can show.
 */
package me.hello.chatbot.allmsg

enum class PrefDialogID {
    DEVICE_STATE,
    QUIET_START,
    QUIET_END,
    SUPPORT
}
