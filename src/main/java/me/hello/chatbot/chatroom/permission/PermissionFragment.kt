/*
 * Full-screen, non-cancelable dialog that asks for notification permission. Tapping the permission
 * text checks POST_NOTIFICATIONS. If it is already granted, the dialog closes. If a rationale
 * should be shown, the app's notification settings screen opens instead. Otherwise the runtime
 * request is launched on API 33 and up, and below that the dialog just closes. The cancel text
 * dismisses, and the companion hands out one shared instance.
 */
package me.hello.chatbot.chatroom.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import me.hello.chatbot.R

class PermissionFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside taps cannot close the dialog, so only the click handlers and
        // the permission callback below dismiss it.
        isCancelable = false
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretch the window to the full screen and clear its default background so only the
        // layout's own drawing shows.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val cancelTextView = view.findViewById<TextView>(R.id.cancelTextView)
        val permissionTextView = view.findViewById<TextView>(R.id.permissionTextView)
        cancelTextView.setOnClickListener {
            dismiss()
        }
        permissionTextView.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    view.context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if(shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
                    // Opens this app's notification settings page. The package and uid extras
                    // serve older settings screens, and the platform package extra serves newer
                    // ones. The dialog stays open on this path.
                    val intent =
                        Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("app_package", view.context.packageName)
                    intent.putExtra("app_uid", view.context.applicationInfo.uid)
                    intent.putExtra("android.provider.extra.APP_PACKAGE", view.context.packageName)
                    startActivity(intent)
                }else{
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so there is
                    // nothing to request below it.
                    if (Build.VERSION.SDK_INT >= 33) {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }else{
                        dismiss()
                    }
                }
            } else {
                dismiss()
            }

        }
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private var permissionFragment: PermissionFragment? = null

        fun getInstance(fileName: String = "loading.json", isCancelable: Boolean = false): PermissionFragment {
            if (permissionFragment == null) {
                permissionFragment = PermissionFragment()
            }
            return permissionFragment!!
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires. A denied result leaves the dialog open.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            dismiss()
        }
    }
}
