/*
 * Decides whether the app holds the grants its alarm and tracking features need. hasPermission
 * maps each PermissionKind to one platform check: a runtime permission through ContextCompat, a
 * battery optimization exemption, overlay drawing, or exact alarm scheduling. hasAlarmPermission
 * and hasTrackingPermission test their fixed lists with all, so a single missing grant makes them
 * return false.
 */
package me.hello.chatbot.alarm.util

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import me.hello.chatbot.alarm.util.PermissionKind.ACTIVITY
import me.hello.chatbot.alarm.util.PermissionKind.AUDIO
import me.hello.chatbot.alarm.util.PermissionKind.BATTERY
import me.hello.chatbot.alarm.util.PermissionKind.EXACT_ALARM
import me.hello.chatbot.alarm.util.PermissionKind.NOTI
import me.hello.chatbot.alarm.util.PermissionKind.OVERLAY

object PermissionUtils {
    private fun canScheduleExactAlarms(context: Context): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager;
        // Exact alarms need no grant before Android 12 (S), so older versions report true.
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms();
        } else {
            true;
        }
    }

    fun hasAlarmPermission(
        context: Context
    ): Boolean {
        return getAlarmPermissions().all {
            hasPermission(context, it)
        }
    }

    /**
     * Each call builds a fresh list, so a caller may change it without affecting later checks.
     */
    fun getAlarmPermissions() = arrayListOf(NOTI, OVERLAY, EXACT_ALARM, BATTERY)
    fun getTrackingPermissions() = arrayListOf(NOTI, OVERLAY, BATTERY, AUDIO, ACTIVITY)

    fun hasTrackingPermission(
        context: Context
    ): Boolean {
        return getTrackingPermissions().all {
            hasPermission(context, it)
        }
    }

    fun hasPermission(context: Context, permission: PermissionKind): Boolean {
        return when (permission) {
            AUDIO -> hasPermission(context, Manifest.permission.RECORD_AUDIO)
            ACTIVITY -> hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
            BATTERY -> {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // True only when the package is exempt from battery optimizations, a system
                // setting rather than a manifest permission.
                pm.isIgnoringBatteryOptimizations(context.packageName)
            }

            NOTI -> hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            OVERLAY -> {
                return drawOverOtherAppsEnabled(context);
            }

            EXACT_ALARM -> {
                return canScheduleExactAlarms(context)
            }

            else -> true
        }
    }

    /**
     * Reports true only when the runtime grant state of the named manifest permission is
     * PERMISSION_GRANTED.
     */
    private fun hasPermission(context: Context, permissionName: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permissionName
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From Marshmallow on, Settings.canDrawOverlays reflects the user's overlay toggle in system
     * settings.
     */
    fun drawOverOtherAppsEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true // 기기 버전은 마시멜로 미만은 무조건 허용
        } else {
            Settings.canDrawOverlays(context)
        }
    }
}
