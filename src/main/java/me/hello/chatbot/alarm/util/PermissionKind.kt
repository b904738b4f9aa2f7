/*
 * Names each permission check that PermissionUtils can evaluate.
 */
package me.hello.chatbot.alarm.util

enum class PermissionKind {
    ACTIVITY, BATTERY, AUDIO, NOTI, OVERLAY, EXACT_ALARM
}
