/*
 * Shows one permission request page: the arguments supply a permission key, a Lottie animation
 * file name and a description, which drive the animation and the text. When the button is tapped,
 * the three special-access keys open their system settings screens and every other key goes
 * through the runtime permission path. When the user returns, onResume re-checks those three
 * special-access grants and, if one is now granted, asks the host HhAllPermissionRequestActivity
 * to move on via checkFragment. Runtime permissions are not re-checked there; an already-granted
 * one is announced by broadcast instead.
 */
package me.hello.chatbot.alarm.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView

import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.PermissionUtils

class HhPermissionFragment : Fragment() {
    private lateinit var desc: String
    /**
     * Holds either a manifest permission name or a Settings action string, so the click handler
     * and onResume compare it against both kinds to choose a branch.
     */
    private lateinit var requestedPermission: String
    private lateinit var lottieFileName: String
    private var animationView: LottieAnimationView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hh_permission, container, false)
    }


    @SuppressLint("InlinedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        animationView = view.findViewById<LottieAnimationView>(R.id.animationView)
        arguments?.let {
            // Missing keys become empty strings, so the lateinit fields are always set whenever
            // arguments exist.
            requestedPermission = it.getString("requestedPermission") ?: ""
            lottieFileName = it.getString("lottieFileName") ?: ""
            desc = it.getString("desc") ?: ""

        }
        animationView?.setAnimation(lottieFileName)
        animationView?.playAnimation()
        val descTextView = view.findViewById<TextView>(R.id.descTextView)
        descTextView.text = desc
        val permissionButton = view.findViewById<TextView>(R.id.permissionButton)
        permissionButton.setOnClickListener {
            // These three grants cannot be requested through the runtime dialog, so each one opens
            // a system settings screen; the package URI points that screen at this app.
            if(requestedPermission ==  Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:${view.context.packageName}")
                startActivity(intent)
            } else if(requestedPermission == Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM) {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                startActivity(intent)
            } else if(requestedPermission == Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + view.context.packageName))
                startActivity(intent)
            } else {
                // Any key that is not one of the three special-access values is treated as a
                // runtime permission name.
                requestPermission()
            }
        }

    }

    private fun requestPermission() {
        // Check if the permission is already granted
        if (ContextCompat.checkSelfPermission(requireContext(), requestedPermission) == PackageManager.PERMISSION_GRANTED) {
            // Permission is already granted
            val intent = Intent()
            // A plain action string is sent instead of showing a dialog, because nothing needs to
            // be asked.
            intent.action = "PERMISSION_GRANTED"
            requireContext().sendBroadcast(intent)
        } else {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(requestedPermission), PERMISSION_REQUEST_CODE)
        }
    }


    /**
     * Runs again when the user comes back from a settings screen, which is how a newly granted
     * special access is detected.
     */
    override fun onResume() {
        super.onResume()
        animationView?.playAnimation()

        if(requestedPermission ==  Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            Log.e("test", "onresume REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
            activity?.let {
                val powerManager = it.getSystemService(Context.POWER_SERVICE) as PowerManager
                val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(it.packageName)

                if(isIgnoringBatteryOptimizations) {
                    (requireActivity() as? HhAllPermissionRequestActivity)?.checkFragment()
                }
            }
        } else if(requestedPermission == Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM) {
            val alarmManager = requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Before Android 12 (API level S) exact alarms need no special grant, so the check
            // passes without calling canScheduleExactAlarms.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                (requireActivity() as? HhAllPermissionRequestActivity)?.checkFragment()
            }
        } else if(requestedPermission == Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
            if (PermissionUtils.drawOverOtherAppsEnabled(requireContext())) {
                (requireActivity() as? HhAllPermissionRequestActivity)?.checkFragment()
            }
        }
    }
    override fun onPause() {
        super.onPause()
        // 프래그먼트가 화면에서 사라질 때 애니메이션 일시정지
        animationView?.pauseAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels rather than pauses, because the view and its animation will not be shown again.
        animationView?.cancelAnimation()

    }

    companion object {
        const val PERMISSION_REQUEST_CODE = 123

    }


}
