/*
 * Wraps Android runtime-permission checks and requests as extension functions on Fragment and
 * Context. A launcher created by requestPermissionLauncher is passed to requestPermission, which
 * checks the grant, may show a rationale dialog first, and then launches the system request.
 */
package me.hello.chatbot.allmsg

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

object PermissionHelper {

    /**
     * Registration must happen early in the fragment's lifecycle, such as in a field initializer,
     * and the callback receives whether the user granted the permission.
     */
    fun Fragment.requestPermissionLauncher(onResult : (Boolean) -> Unit = {}) =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onResult(it)
        }

    // To check if the permission is granted
    fun Context.isNotiPermissionGranted(permission : String) =
        ActivityCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    // just handling the runtime permissions request
    fun Fragment.requestPermission(permission: String,
                                  rationaleMsgId: Int,
                                  launcher: ActivityResultLauncher<String>
    ): Boolean {
        val context = requireContext()
        if (context.isNotiPermissionGranted(permission)) {
            return true
        } else if (shouldShowRequestPermissionRationale(permission)) {
            AlertDialog.Builder(context)
                .setMessage(rationaleMsgId)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // Request again once the user accepts the rationale.
                    launcher.launch(permission)
                }.setNegativeButton(android.R.string.cancel, null)
                .show()

        } else {
            launcher.launch(permission)
        }
        // False only means the permission is not granted yet; the real outcome arrives later
        // through the launcher's callback.
        return false
    }
}
