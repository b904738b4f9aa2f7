/*
 * Walks the user through a caller-supplied list of permissions one screen at a time, then routes
 * onward once nothing is left to request. checkFragment picks the first missing permission in a
 * fixed order and shows an HhPermissionFragment for it through goToFragment. The flow advances
 * each time checkFragment runs again, either from a granted runtime result in
 * onRequestPermissionsResult or from a PERMISSION_GRANTED broadcast. That broadcast is caught by
 * the receiver registered in onCreate and removed in onDestroy. When no branch applies, stored
 * preferences choose between the best-sleep-time screen, the billing screen and the alarm main
 * screen.
 */
package me.hello.chatbot.alarm.permission

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import me.hello.chatbot.R
import me.hello.chatbot.alarm.AlarmMainActivity
import me.hello.chatbot.alarm.bestsleeptime.BestSleepAlarmNotificationActivity
import me.hello.chatbot.alarm.util.PermissionKind
import me.hello.chatbot.alarm.util.PermissionUtils
import me.hello.chatbot.billing.BillingActivity

class HhAllPermissionRequestActivity : AppCompatActivity() {
    /**
     * Counts consecutive denials from runtime permission dialogs. It is reset to 0 on a grant and
     * compared against 2 to decide when to send the user to app settings.
     */
    var tryCount = 0
    /**
     * PermissionKinds the caller asked for. It is filled once in onCreate and read by
     * checkContainsPermission so checkFragment can skip kinds that were not requested.
     */
    var checkPermissionList: ArrayList<PermissionKind> = arrayListOf()

    private val permissionBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Registered as not exported, so other apps cannot trigger it. A grant reported this
            // way re-runs checkFragment to show the next missing permission; a refusal only logs
            // and leaves the current screen in place.
            if (intent?.action == "PERMISSION_GRANTED") {
                Log.e("test","PERMISSION_GRANTED")
                checkFragment()
            } else if (intent?.action == "PERMISSION_NOT_GRANTED") {
                Log.e("test","PERMISSION_NOT_GRANTED")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hh_permission)
        // The caller must supply this extra through startActivity below; without it the cast of
        // null throws and the activity fails on creation.
        val enumList = intent.getSerializableExtra("enumList") as ArrayList<PermissionKind>
        checkPermissionList.clear()
        checkPermissionList.addAll(enumList)
        val intentFilter = IntentFilter().apply {
            addAction("PERMISSION_GRANTED")
            addAction("PERMISSION_NOT_GRANTED")
        }
        ContextCompat.registerReceiver(
            this, permissionBroadcastReceiver,
            intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Shows the first screen at once. If nothing is missing, it routes onward and finishes
        // without showing any permission screen.
        checkFragment()
    }

    /**
     * A kind absent from the caller's list is treated by checkFragment as not needing a screen.
     */
    fun checkContainsPermission(permission: PermissionKind): Boolean {
        return if(checkPermissionList.contains(permission)){
            true
        }else {
            false
        }
    }

    /* 권한 활성화 확인 및 권한 프래그먼트 */
    fun checkFragment() {
        // when takes only the first true branch, so the order activity recognition, battery,
        // microphone, notifications, exact alarm, overlay is the order the user sees. Each call
        // re-checks live permission state, so kinds already granted fall through.
        Log.e("test","checkFragment")
        val ACTIVITY = getString(R.string.activity_recognition_desc)
        val BATTERY = getString(R.string.request_ignore_battery_optimizations_desc)
        val AUDIO = getString(R.string.record_audio_desc)
        val NOTIFICATION = getString(R.string.post_notifications_desc)
        val OVERLAY = getString(R.string.manage_overlay_permission_desc)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
        }
        when {
            // 0. 활동 추적
            !PermissionUtils.hasPermission(this, PermissionKind.ACTIVITY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && checkContainsPermission(PermissionKind.ACTIVITY) -> {
                // Activity recognition is asked only on Android 10 (Q) and later, and
                // notifications only on Android 13 (TIRAMISU) and later; below those levels their
                // branches are skipped.
                goToFragment(
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    "animation_lma9snoa.json",
                    ACTIVITY
                )
            }

            // 1 .배터리 최적화
            !PermissionUtils.hasPermission(this, PermissionKind.BATTERY)
                    && checkContainsPermission(PermissionKind.BATTERY) -> {
                // Battery and the two Settings branches pass a permission name or intent action
                // string as permissionName. The fragment receives it unchanged under
                // requestedPermission.
                goToFragment(
                    permissionName = Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    "animation_lm7ga28x.json",
                    desc = BATTERY
                )
            }

            // 2. 마이크
            !PermissionUtils.hasPermission(this, PermissionKind.AUDIO)
                    && checkContainsPermission(PermissionKind.AUDIO) -> {
                goToFragment(
                    permissionName = Manifest.permission.RECORD_AUDIO,
                    lottieFileName = "animation_lma7ylhi.json",
                    desc = AUDIO
                )
            }

            // 3. 알림
            !PermissionUtils.hasPermission(this, PermissionKind.NOTI) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && checkContainsPermission(PermissionKind.NOTI) -> {
                goToFragment(
                    permissionName = Manifest.permission.POST_NOTIFICATIONS,
                    lottieFileName = "animation_lmaa8pq0.json",
                    desc = NOTIFICATION
                )
            }

            // 4. 정확한 알람
            !PermissionUtils.hasPermission(this, PermissionKind.EXACT_ALARM) -> {
                // This branch reuses the notification animation.
                goToFragment(
                    permissionName = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    "animation_lmaa8pq0.json",
                    desc = getString(R.string.request_exact_alarm_perm)
                )
            }

            // 5. 오버레이
            !PermissionUtils.hasPermission(this, PermissionKind.OVERLAY)
                    && checkContainsPermission(PermissionKind.OVERLAY) -> {
                // Overlay comes last. Reaching it means exact alarm is already held, since that
                // earlier branch ignores the caller's list and fires whenever the permission is
                // missing.
                goToFragment(
                    permissionName = Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    "animation_lmaad7k6.json",
                    desc = OVERLAY
                )
            }

            // 더 이상 활성화할 권한이 없는 경우 다음 화면으로 이동
            else -> {
                // Example: best_sleep_time of 0 (never stored) opens the best-sleep screen.
                // Otherwise, if is_billing_one_show is false, billing opens once. Later passes go
                // to the alarm main screen. Every path finishes this activity, so Back does not
                // return here.
                val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val bestSleepTime = preferences.getInt("best_sleep_time", 0)
                val isBillingOneShown = preferences.getBoolean("is_billing_one_show", false)

                if (bestSleepTime == 0) {
                    BestSleepAlarmNotificationActivity.startActivity(
                        this,
                        BestSleepAlarmNotificationActivity.FROM_PERMISSION
                    )
                    finish()
                } else if (!isBillingOneShown) {
                    // The flag is written before billing launches, so billing is offered only on
                    // the first completed pass; apply saves asynchronously.
                    val editor = preferences.edit()
                    editor.putBoolean("is_billing_one_show", true)
                    editor.apply()
                    val intent = Intent(this, BillingActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    AlarmMainActivity.startActivity(this@HhAllPermissionRequestActivity)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Sends the list as a Serializable extra under enumList, the key onCreate reads.
         */
        fun startActivity(context: Context, pList: ArrayList<PermissionKind>) {
            context.startActivity(
                Intent(
                    context,
                    HhAllPermissionRequestActivity::class.java
                ).putExtra("enumList", pList)
            )
        }
    }

    // 활성화 해야하는 권한과, 권한에 대해 보여질 LOTTIE 및 DESC 를 정의
    fun goToFragment(permissionName: String, lottieFileName: String, desc: String) {
        // A fresh fragment replaces whatever is in fragmentContainer, so only one permission
        // screen exists at a time. It gets what to show only from these three argument keys.
        val currentFragment = HhPermissionFragment()
        val transaction = supportFragmentManager.beginTransaction()

        // 애니메이션 설정
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)

        // 애니메이션을 실행할 Fragment 추가 또는 교체
        val bundle = Bundle()
        bundle.putString("requestedPermission", permissionName)
        bundle.putString("lottieFileName", lottieFileName)
        bundle.putString("desc", desc)
        currentFragment.arguments = bundle
        transaction.replace(R.id.fragmentContainer, currentFragment)

        transaction.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(permissionBroadcastReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with other request codes get only the super call.
        if (requestCode == HhPermissionFragment.PERMISSION_REQUEST_CODE) {

            // Only the first result is checked, one permission per request. Two denials leave
            // tryCount at 2 and nothing happens. A third makes it 3, above 2, so app settings
            // open, and each further denial opens them again until a grant resets the count.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 권한이 허용된 경우
                tryCount = 0
                checkFragment()
            } else {
                tryCount++
                // 사용자가 권한을 거부한 경우에 대한 처리
                if (tryCount > 2) {
                    // Opens this app's details page in system Settings, where the user can grant
                    // the permission by hand.
                    val intent = Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            }
        }
    }
}
