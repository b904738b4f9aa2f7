package me.hello.chatbot.allmsg

import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref

/**
 * DEVICE_STATE: in which device states notifications are read aloud. QUIET_START / QUIET_END:
 * the quiet hours, saved as minutes of the day.
 */
class PrefDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val prefs = SharedPref.getPrefs()
        val quietKey = when (PrefDialogArgs.fromBundle(requireArguments()).prefId) {
            PrefDialogID.DEVICE_STATE -> {
                val keys = arrayOf("speakScreenOff", "speakScreenOn", "speakHeadsetOff", "speakHeadsetOn", "speakSilentOn")
                // The listener speaks in every state but silent/vibrate mode unless told otherwise.
                val checked = BooleanArray(keys.size) { prefs.getBoolean(keys[it], keys[it] != "speakSilentOn") }
                return AlertDialog.Builder(context)
                    .setTitle(R.string.device_state)
                    .setMultiChoiceItems(R.array.device_states, checked) { _, which, isChecked -> checked[which] = isChecked }
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        prefs.edit { keys.forEachIndexed { i, key -> putBoolean(key, checked[i]) } }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
            }
            PrefDialogID.QUIET_START -> getString(R.string.key_quietStart)
            PrefDialogID.QUIET_END -> getString(R.string.key_quietEnd)
            PrefDialogID.SUPPORT -> return super.onCreateDialog(savedInstanceState)
        }
        val minutes = prefs.getInt(quietKey, 0)
        return TimePickerDialog(context, { _, hour, minute ->
            prefs.edit { putInt(quietKey, hour * 60 + minute) }
        }, minutes / 60, minutes % 60, DateFormat.is24HourFormat(context))
    }
}
