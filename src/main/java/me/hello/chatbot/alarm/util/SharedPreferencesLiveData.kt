/*
 * Exposes SharedPreferences values as LiveData by building a SharedPreferenceLiveData from the
 * preferences, the key and a lambda that rereads that key with its default on each call.
 */
package me.hello.chatbot.alarm.util

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun SharedPreferences.liveData(
    key: String,
    defaultValue: String?
): MutableLiveData<String> {
    return SharedPreferenceLiveData(this, key) { getString(key, defaultValue) }
}

fun SharedPreferences.liveDataBoolean(
    key: String,
    defaultValue: Boolean
): LiveData<Boolean> {
    return SharedPreferenceLiveData(this, key) { getBoolean(key, defaultValue) }
}
