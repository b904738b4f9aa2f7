/*
 * Shows a dialog that can't be cancelled by back press or an outside tap, asking the user to
 * exempt the app from battery optimization. The positive button opens the system's
 * battery-optimization settings on API 23 and up, but only while the fragment is attached. The
 * negative button just closes the dialog, and the neutral button dismisses it and stores a false
 * preference flag.
 */
package me.hello.chatbot.alarm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import me.hello.chatbot.R

class BatteryOptimizationsAlertDialog : DialogFragment() {

    /**
     * Set in onAttach and cleared in onDetach; the positive handler checks it because
     * requireContext throws once the fragment is detached.
     */
    private var attached = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attached = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setTitle(R.string.batteryOptim_title)
            .setMessage(R.string.batteryOptim_message)
            .setPositiveButton(R.string.batteryOptim_positive) { _, _ ->
                if (attached) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                        requireContext().startActivity(intent)
                    }
                }
            }
            .setNegativeButton(R.string.batteryOptim_negative, null)
            .setNeutralButton(R.string.batteryOptim_neutral) { dialog, _ ->
                dialog.dismiss()
                // remove then putBoolean in one editor leaves the key false, and commit writes
                // synchronously before the handler returns.
                val sharedPref = requireContext().getSharedPreferences("me.hello.chatbot.alarm.SHARED_PREF_FILE", Context.MODE_PRIVATE)
                sharedPref
                    .edit()
                    .remove("me.hello.chatbot.alarm.SHOW_BATTERY_OPTIM_DIALOG")
                    .putBoolean("me.hello.chatbot.alarm.SHOW_BATTERY_OPTIM_DIALOG", false)
                    .commit()
            }

        return builder.create()
    }

    override fun onDetach() {
        super.onDetach()
        attached = false
    }
}
