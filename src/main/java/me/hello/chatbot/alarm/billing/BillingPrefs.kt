/*
 * Keeps billing flags such as premium, ad removal and download rights in a private
 * SharedPreferences file named after the app_name string. Each setter writes through one shared
 * editor and calls apply(), so reads see the new value at once while the disk write happens in the
 * background. isPremium also asks SharedPref, so either source can grant premium.
 */
package me.hello.chatbot.alarm.billing

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref

class BillingPrefs(context: Context) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
    /**
     * Made once and reused by every setter, so each apply() also commits anything else this editor
     * has pending.
     */
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    fun setInt(key: String?, value: Int) {
        editor.putInt(key, value)
        editor.apply()
    }

    fun setString(key: String?, value: String?) {
        editor.putString(key, value)
        editor.apply()
    }

    fun setBoolean(key: String?, value: Boolean) {
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getBoolean(key: String?, value: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, value)
    }

    fun getInt(key: String?, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun getString(key: String?, defaultValue: String?): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    var premium: Int
        get() = sharedPreferences.getInt("Premium", 0)
        set(premium) {
            editor.putInt("Premium", premium)
            editor.apply()
        }

    /**
     * True when the stored Premium value is exactly 1 or SharedPref.is_premium() is true; any
     * other stored number, such as 2, does not count as premium.
     */
    val isPremium: Boolean
        get() {
            val isValid = SharedPref.is_premium()
            Log.e("test", "isValid : $isValid premium : $premium")
            return premium == 1 || isValid
        }

    var isRemoveAd: Boolean
        get() = getBoolean("isRemoveAd", false)
        set(isRemoveAd) {
            editor.putBoolean("isRemoveAd", isRemoveAd)
            editor.apply()
        }

    fun canDownload(): Boolean {
        return getBoolean("canDownload", false)
    }

    fun setCanDownload(canDownload: Boolean) {
        editor.putBoolean("canDownload", canDownload)
        editor.apply()
    }
}
