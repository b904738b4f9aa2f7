/*
 * Lists the three states a Resource reports, one per factory method.
 */
package me.hello.chatbot.alarm.others

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
