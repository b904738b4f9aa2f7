/*
 * Holds top-level helpers: language checks on the default Locale, an install check through
 * PackageManager, and two Activity extensions for the lock screen. The extensions pick their
 * approach by API level. From API 27 they use Activity methods, and below that they use window
 * flags. Only the turn-on helper also asks the keyguard to dismiss.
 */
package me.hello.chatbot.alarm

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.WindowManager
import java.util.Locale

fun isCurrentLanguageKorean(): Boolean {
    // language is the lowercase language code, so ko_KR and any other Korean locale both give
    // "ko".
    val currentLanguage = Locale.getDefault().language
    return currentLanguage == "ko"
}

fun isCurrentLanguageKoreanOrEnglish(): Boolean {
    val currentLanguage = Locale.getDefault().language
    // Returns true for "ko", "en" or "ja". For example, ja_JP gives true and fr_FR gives false.
    return currentLanguage == "ko" || currentLanguage == "en" || currentLanguage == "ja"
}

fun isAppInstalled(packageName: String, packageManager: PackageManager): Boolean {
    return try {
        // Only whether the call succeeds matters, and the returned PackageInfo is discarded. A
        // missing package throws NameNotFoundException and gives false.
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}


fun Activity.turnScreenOnAndKeyguardOff() {
    // API 27 (O_MR1) added setShowWhenLocked and setTurnScreenOn. Older versions get the same
    // effect from window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        setTurnScreenOn(true)
    } else {
        // FLAG_KEEP_SCREEN_ON is added only on this branch, so on API 27 and later the screen is
        // not held on.
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }
    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // requestDismissKeyguard exists from API 26. With a null callback, the result is not
        // reported back.
        keyguardManager.requestDismissKeyguard(this, null)
    }
}

fun Activity.turnScreenOffAndKeyguardOn() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(false)
        setTurnScreenOn(false)
    } else {
        // Clears the same three flags the turn-on helper adds. The keyguard is not re-shown here.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }
}
