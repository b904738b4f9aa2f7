package me.hello.chatbot.alarm.util

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData

/**
 * Holds the value read from the preferences and reads it again whenever its key changes, while
 * observed.
 */
class SharedPreferenceLiveData<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val read: () -> T?
) : MutableLiveData<T>() {

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) value = read()
    }

    override fun onActive() {
        super.onActive()
        value = read()
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }
}
