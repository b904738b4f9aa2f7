/*
 * Settings screen for text-to-speech options, backed by string values in SharedPref. onViewCreated
 * binds the row views, then wires each one to an action. The first row opens the system TTS
 * settings. The other three rows each open a numeric input dialog that reads its key, shows it as
 * the prefill, and writes the entered text back under the same key. Views must be bound before
 * their listeners are set, since every row is a lateinit field.
 */
package me.hello.chatbot.allmsg.ttsconfig

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref

class TtsConfig2Fragment : Fragment() {
    /**
     * Lazy, so the controller is looked up only on first use, from a click after the view is
     * attached.
     */
    private val navController by lazy { findNavController() }

    /**
     * These are lateinit and assigned in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ttsSettingLayout: LinearLayout
    lateinit var maxLengthLayout: LinearLayout
    lateinit var ttsDelayLayout: LinearLayout
    lateinit var ttsRepeatLayout: LinearLayout
    lateinit var backImageView: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tts_setting
            , container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ttsSettingLayout = view.findViewById(R.id.ttsSettingLayout)
        maxLengthLayout = view.findViewById(R.id.maxLengthLayout)
        ttsDelayLayout = view.findViewById(R.id.ttsDelayLayout)
        ttsRepeatLayout = view.findViewById(R.id.ttsRepeatLayout)
        backImageView = view.findViewById(com.allabout.katok.R.id.backImageView)

        backImageView.setOnClickListener {
            navController.popBackStack()
        }

        ttsSettingLayout.setOnClickListener {
            val intent = Intent()
            // Implicit intent that names no component, only the system TTS settings action;
            // NEW_TASK starts that screen in its own task.
            intent.action = "com.android.settings.TTS_SETTINGS"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        maxLengthLayout.setOnClickListener {
            MaterialDialog(it.context).show {
                // Read each time the dialog opens, so the prefill shows the latest saved value;
                // "100" is shown when the key has never been set.
                val maxLength = SharedPref.getPrefs().getString(
                    getString(R.string.key_max_length),
                    "100"
                )
                title(R.string.max_length)
                message(R.string.max_length_dialog_msg)
                // allowEmpty lets a cleared field save "" under the key. The number input type
                // only limits the keyboard, and the value is stored as a string, so readers must
                // parse it.
                input(prefill = maxLength, inputType = InputType.TYPE_CLASS_NUMBER, allowEmpty = true
                    , callback = { dialog, text ->
                        SharedPref.getPrefs().edit {
                            putString(getString(R.string.key_max_length), text.toString())
                        }
                    }
                )
                positiveButton(R.string.confirm)
            }
        }
        ttsDelayLayout.setOnClickListener {
            MaterialDialog(it.context).show {
                // Unlike max length, the default is "", so the field starts blank until a value is
                // saved.
                val value = SharedPref.getPrefs().getString(
                    getString(R.string.key_ttsDelay),
                    ""
                )
                title(R.string.tts_delay)
                message(R.string.tts_delay_dialog_msg)
                input(prefill = value, inputType = InputType.TYPE_CLASS_NUMBER, allowEmpty = true
                    , callback = { dialog, text ->
                        SharedPref.getPrefs().edit {
                            putString(getString(R.string.key_ttsDelay), text.toString())
                        }
                    }
                )
                positiveButton(R.string.confirm)
            }
        }
        ttsRepeatLayout.setOnClickListener {
            MaterialDialog(it.context).show {
                // Same read, prefill and save pattern as the delay dialog, keyed on
                // key_tts_repeat.
                val value = SharedPref.getPrefs().getString(
                    getString(R.string.key_tts_repeat),
                    ""
                )
                title(R.string.tts_repeat)
                message(R.string.tts_repeat_dialog_msg)
                input(prefill = value, inputType = InputType.TYPE_CLASS_NUMBER, allowEmpty = true
                    , callback = { dialog, text ->
                        SharedPref.getPrefs().edit {
                            putString(getString(R.string.key_tts_repeat), text.toString())
                        }
                    }
                )
                positiveButton(R.string.confirm)
            }
        }
    }

    /**
     * Only delegates to super; nothing extra happens on resume or pause.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
