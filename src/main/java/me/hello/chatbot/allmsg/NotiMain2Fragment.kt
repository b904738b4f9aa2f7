/*
 * Shows the settings screen for the notification listener service's voice feature and stores each
 * choice through SharedPref. onCreate asks for the phone-state permission. onViewCreated binds the
 * rows and their click handlers, and onResume and onPause add and remove a status listener so the
 * status texts follow the service. Text and number options are edited in input dialogs and saved
 * as strings, on/off options flip a stored boolean and redraw their switch icon, and the remaining
 * rows navigate to other screens. The test row posts a sample notification 5000 ms later from a
 * timer thread, after asking for the notification permission where the platform requires it.
 */
package me.hello.chatbot.allmsg

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.allmsg.applist.AppList2Fragment
import me.hello.chatbot.listener.ChatbotNotificationListenerService
import java.util.Timer
import java.util.TimerTask

class NotiMain2Fragment : Fragment() {

        /**
         * Lazy, so findNavController runs on the first click, once the fragment sits in its
         * navigation host; the same controller is reused after that.
         */
        private val navController by lazy { findNavController() }
        /**
         * It is in the service's listener list only between onResume and onPause, so the views
         * that updateStatus writes to are already bound when it is called.
         */
        private val statusListener = object :
            ChatbotNotificationListenerService.OnStatusChangeListener {
            override fun onStatusChanged() {
                updateStatus()
            }
        }


    /**
     * Built as a field initializer, so the launcher exists before onCreate launches it; the result
     * of the phone-state request is not acted on here.
     */
    private val permissionLauncherPhoneState: ActivityResultLauncher<String> =
        with(PermissionHelper) { requestPermissionLauncher() }
    /**
     * Runs the test notification only when the user grants the permission; a denial leaves the tap
     * on the test row without effect.
     */
    private val permissionLauncherPostNotification: ActivityResultLauncher<String> =
        with(PermissionHelper) { requestPermissionLauncher { isGranted ->
            if(isGranted) {
                runTestNotification()
            }
        } }



    /**
     * The permission check runs each time the fragment is created, using the host activity as the
     * context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context=requireActivity()
        checkAndRequestPermission(context)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_noti_main2, container, false)
    }

    /**
     * Nothing happens when the permission is already granted. After an earlier denial, the
     * platform asks for a rationale, so a dialog explains first and requests only on OK; otherwise
     * the system prompt opens directly.
     */
    private fun checkAndRequestPermission(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                explainPermissionRationale(context)
            } else {
                permissionLauncherPhoneState.launch(Manifest.permission.READ_PHONE_STATE)
            }
        }
    }

    /**
     * Cancel closes the dialog without requesting, so the permission stays missing until the next
     * onCreate checks again.
     */
    private fun explainPermissionRationale(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.permission_rationale_read_phone_state)
            .setPositiveButton("OK") { _, _ ->
                permissionLauncherPhoneState.launch(Manifest.permission.READ_PHONE_STATE)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }



    /**
     * Every lateinit view below is assigned in onViewCreated; reading one before that, for example
     * from updateStatus, throws.
     */
    lateinit var statusListLayout: LinearLayout
    lateinit var appListLayout: LinearLayout
    lateinit var requireStringLayout: LinearLayout
    lateinit var requireIgnoreStringLayout: LinearLayout
    lateinit var emptyIgnoreLayout: LinearLayout
    lateinit var emptyIgnoreImageView: ImageView
    lateinit var groupMessageIgnoreLayout: LinearLayout
    lateinit var groupMessageIgnoreImageView: ImageView


    lateinit var repeatIgnoreLayout: LinearLayout
    lateinit var ttsConfigLayout: LinearLayout
    lateinit var shakeToSilenceLayout: LinearLayout
    lateinit var testLayout: LinearLayout
    private var pSupport: Preference? = null

    lateinit var deviceStatusLayout: LinearLayout
    lateinit var quietStartLayout: LinearLayout
    lateinit var quietEndLayout: LinearLayout


    lateinit var statusTitleTextView: TextView
    lateinit var statusSummaryTextView: TextView

    /**
     * Refreshing here also picks up changes made while the screen was paused, such as notification
     * access granted in system settings.
     */
    override fun onResume() {
        super.onResume()
        ChatbotNotificationListenerService.registerOnStatusChangeListener(statusListener)
        updateStatus()
    }

    /**
     * Removed before super.onPause, so no status callback reaches this fragment once it leaves the
     * foreground.
     */
    override fun onPause() {
        ChatbotNotificationListenerService.unregisterOnStatusChangeListener(statusListener)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyIgnoreImageView=view.findViewById(R.id.emptyIgnoreImageView)
        groupMessageIgnoreImageView=view.findViewById(R.id.groupMessageIgnoreImageView)
        statusListLayout = view.findViewById(R.id.statusListLayout)

        statusTitleTextView = view.findViewById(R.id.statusTitleTextView)
        statusSummaryTextView = view.findViewById(R.id.statusSummaryTextView)
        appListLayout = view.findViewById(R.id.appListLayout)
        ttsConfigLayout = view.findViewById(R.id.ttsConfigLayout)
        shakeToSilenceLayout = view.findViewById(R.id.shakeToSilenceLayout)
        requireStringLayout = view.findViewById(R.id.requireStringLayout)
        requireIgnoreStringLayout = view.findViewById(R.id.requireIgnoreStringLayout)
        emptyIgnoreLayout = view.findViewById(R.id.emptyIgnoreLayout)
        groupMessageIgnoreLayout = view.findViewById(R.id.groupMessageIgnoreLayout)

        repeatIgnoreLayout = view.findViewById(R.id.repeatIgnoreLayout)
        deviceStatusLayout = view.findViewById(R.id.deviceStatusLayout)
        quietStartLayout = view.findViewById(R.id.quietStartLayout)
        quietEndLayout = view.findViewById(R.id.quietEndLayout)
        testLayout = view.findViewById(R.id.testLayout)

        // The icons are set from the stored flags, where a missing key counts as off, but on for
        // group summaries, as the listener reads it.
        updateOnOffView(getString(R.string.key_ignore_empty),emptyIgnoreImageView)
        updateOnOffView(getString(R.string.key_ignore_groups),groupMessageIgnoreImageView, true)

        // With voice enabled, a tap toggles the service at once. With voice off and the service
        // not running, a toast is shown and the notification listener settings open. With the
        // service running, a dialog asks first, and on confirm the music volume is raised if low
        // before toggling.
        statusListLayout.setOnClickListener {
            Log.e("test","?")
            if (SharedPref.getVoiceEnabled()) {
                // voice enabled
                ChatbotNotificationListenerService.toggleSuspend()
                updateStatus()
            } else {
                if (!ChatbotNotificationListenerService.isRunning) {
                    Toast.makeText(context,"현재 보이스 기능을 실행할 수 없습니다.", Toast.LENGTH_SHORT).show()
                    startActivity(Common.getNotificationListenerSettingsIntent())
                } else {
                    MaterialDialog(it.context).show {
                        title(text="음성 알람 기능")
                        message(text="음성 알람 기능을 키시면 모든 알람 메세지를 읽어드립니다.")
                        positiveButton(text="음성 알람기능 켜기") {
                            setVolumeTo20PercentIfMuted(requireActivity())
                            ChatbotNotificationListenerService.toggleSuspend()
                            updateStatus()
                        }
                        negativeButton(text="취소")
                    }
                }
            }
        }
        appListLayout.setOnClickListener {
            navController.navigate(R.id.action_appListFragment)
        }
        ttsConfigLayout.setOnClickListener {
            navController.navigate(R.id.action_ttsConfigFragment)
        }

        // The typed text is stored as is, so an empty answer saves an empty string. Because
        // waitForPositiveButton is true, nothing is saved unless the confirm button is pressed.
        shakeToSilenceLayout.setOnClickListener {
            val dialog = MaterialDialog(it.context)
            val threshold =
                SharedPref.getPrefs().getString(getString(R.string.key_shake_threshold), "")
            dialog.title(R.string.shake_to_silence)
            dialog.message(R.string.shake_to_silence_dialog_msg)
            dialog.input(prefill = threshold, inputType = InputType.TYPE_CLASS_NUMBER,waitForPositiveButton = true, allowEmpty = true){_,input->
                val pref = SharedPref.getPrefs().edit()
                pref.putString(getString(R.string.key_shake_threshold), input.toString())
                pref.apply()
            }
            dialog.positiveButton(R.string.confirm)
            dialog.show()
        }

        // The required and ignored string rows share one dialog message and store the free text
        // unchanged; this screen does not parse it.
        requireStringLayout.setOnClickListener {
            val dialog = MaterialDialog(it.context)
            val requireStrings =
                SharedPref.getPrefs().getString(getString(R.string.key_require_strings), "")

            dialog.title(R.string.require_strings)
            dialog.message(R.string.require_ignore_strings_dialog_msg)
            dialog.input(prefill = requireStrings,waitForPositiveButton = true, allowEmpty = true){_,input->
                val pref = SharedPref.getPrefs().edit()
                pref.putString(getString(R.string.key_require_strings), input.toString())
                pref.apply()
            }
            dialog.positiveButton(R.string.confirm)
            dialog.show()
        }
        requireIgnoreStringLayout.setOnClickListener {
            val dialog = MaterialDialog(it.context)
            val ignoreStrings =
                SharedPref.getPrefs().getString(getString(R.string.key_ignore_strings), "")
            dialog.title(R.string.ignore_strings)
            dialog.message(R.string.require_ignore_strings_dialog_msg)
            dialog.input(prefill = ignoreStrings,waitForPositiveButton = true, allowEmpty = true){_,input->
                val pref = SharedPref.getPrefs().edit()
                pref.putString(getString(R.string.key_ignore_strings), input.toString())
                pref.apply()
            }
            dialog.positiveButton(R.string.confirm)
            dialog.show()
        }

        // Reads with the same default the icon uses, false, so the first tap on an unset key
        // stores true.
        emptyIgnoreLayout.setOnClickListener {
            val flag =SharedPref.getPrefs().getBoolean(getString(R.string.key_ignore_empty), false)
            val pref = SharedPref.getPrefs().edit()
            pref.putBoolean(getString(R.string.key_ignore_empty), !flag)
            pref.apply()
            updateOnOffView(getString(R.string.key_ignore_empty),emptyIgnoreImageView)
        }

        // The default true matches the icon, so the first tap on an unset key stores false.
        groupMessageIgnoreLayout.setOnClickListener {
            val flag =SharedPref.getPrefs().getBoolean(getString(R.string.key_ignore_groups), true)
            val pref = SharedPref.getPrefs().edit()
            pref.putBoolean(getString(R.string.key_ignore_groups), !flag)
            pref.apply()
            updateOnOffView(getString(R.string.key_ignore_groups),groupMessageIgnoreImageView, true)
        }

        // The number input type limits typing to digits, but an empty answer is still stored as an
        // empty string.
        repeatIgnoreLayout.setOnClickListener {
            val dialog = MaterialDialog(it.context)
            val repeat =
                SharedPref.getPrefs().getString(getString(R.string.key_ignore_repeat), "")
            dialog.title(R.string.ignore_repeat)
            dialog.message(R.string.ignore_repeat_dialog_msg)
            dialog.input(prefill = repeat, inputType = InputType.TYPE_CLASS_NUMBER,waitForPositiveButton = true, allowEmpty = true){_,input->
                val pref = SharedPref.getPrefs().edit()
                pref.putString(getString(R.string.key_ignore_repeat), input.toString())
                pref.apply()
            }

            dialog.positiveButton(R.string.confirm)
            dialog.show()
        }

        // All three of these rows open the same preference dialog destination, and the
        // PrefDialogID argument tells it which setting to edit.
        deviceStatusLayout.setOnClickListener {
            val action = NotiMain2FragmentDirections.actionPrefDialog().setPrefId(
                PrefDialogID.DEVICE_STATE)
            navController.navigate(action)
        }
        quietStartLayout.setOnClickListener {
            val action = NotiMain2FragmentDirections.actionPrefDialog().setPrefId(
                PrefDialogID.QUIET_START)
            navController.navigate(action)
        }
        quietEndLayout.setOnClickListener {
            val action = NotiMain2FragmentDirections.actionPrefDialog().setPrefId(
                PrefDialogID.QUIET_END)
            navController.navigate(action)
        }
        // On API 33 and later the helper is asked for POST_NOTIFICATIONS. When it returns false,
        // the test is left to the permissionLauncherPostNotification callback, which runs it only
        // if the permission is granted. Below 33 there is no such runtime permission, so the test
        // runs at once.
        testLayout.setOnClickListener {
            if (Build.VERSION.SDK_INT >= 33 &&
                !with(PermissionHelper) { requestPermission(
                    Manifest.permission.POST_NOTIFICATIONS, R.string.permission_rationale_post_notifications,
                    permissionLauncherPostNotification) }) {
                // wait for permission request callback
            } else {
                runTestNotification()
            }
        }
    }
    /**
     * Redraws one switch icon from the stored boolean. The default passed here must match the
     * default the click handler reads for the same key, or the icon and the toggled value disagree
     * while the key is unset.
     */
    private fun updateOnOffView(
        key: String,
        view : ImageView,
        default: Boolean = false
    ) {
        val status = SharedPref.getPrefs().getBoolean(key, default)
        view.setImageResource(
            if (status) {
                R.drawable.ic_switch_on
            } else {
                R.drawable.ic_switch_off
            })
    }

    /**
     * Acts on STREAM_MUSIC only, and FLAG_SHOW_UI lets the system show its volume slider. With a
     * maximum of 15 the limit is 3.0, so volume 3 is raised and volume 4 is left alone.
     */
    internal fun setVolumeTo20PercentIfMuted(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // 현재 볼륨 상태 체크
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // At 20% of the maximum or less, the volume is set to 35% of the maximum, truncated. For
        // example, a maximum of 15 gives 5 (5.25).
        if (currentVolume <= maxVolume * 0.2) {
            // 현재 볼륨이 최대의 20% 이하이면, 메시지를 보여주고 볼륨을 설정
            Toast.makeText(context, getString(R.string.turn_up_the_volume_for_a_preview), Toast.LENGTH_SHORT).show()
            val targetVolume = (maxVolume * 0.35).toInt()
           audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI)
        }
    }

    /**
     * Two inputs decide the texts. Voice off with the service running shows the suspended state.
     * In every other case the title shows running or disabled from the voice flag alone, and the
     * summary says whether this package is among the enabled notification listeners.
     */
    internal fun updateStatus() {
        if (!SharedPref.getVoiceEnabled() && ChatbotNotificationListenerService.isRunning) {
            statusTitleTextView.setText(R.string.service_suspended)
            statusSummaryTextView.setText(R.string.status_summary_suspended)
        } else {
            statusTitleTextView.setText(
                if (SharedPref.getVoiceEnabled()) R.string.service_running
                else R.string.service_disabled
            )
            val context = requireContext()
            val pkgList = NotificationManagerCompat.getEnabledListenerPackages(context)
            if (pkgList.contains(context.packageName)) {
                statusSummaryTextView.setText(R.string.status_summary_notification_access_enabled)
            } else {
                statusSummaryTextView.setText(R.string.status_summary_notification_access_disabled)
            }
        }
    }

    /**
     * Opens the system screen where notification listener access is granted, started from the
     * given context.
     */
    fun openNotificationListenerSettings(context: Context) {
        val intent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        } else {
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        }
        context.startActivity(intent)
    }


    /**
     * The first toast uses the fragment's nullable context property. The local applicationContext
     * declared next shadows it and is the one used after the delay.
     */
    private fun runTestNotification() {
        Toast.makeText(context, getString(R.string.test_summary2), Toast.LENGTH_LONG).show()
        val context = requireContext().applicationContext
        val pkgName = context.packageName
        // The !! throws if no entry is returned for the app's own package. A disabled entry only
        // triggers a warning toast; the notification is still posted.
        val item = AppList2Fragment.findOrAddApp(pkgName)!!
        if (!item.enabled) {
            Toast.makeText(context, getString(R.string.test_ignored), Toast.LENGTH_LONG).show()
        }

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Read now on the main thread, because requireActivity would throw if the fragment were
        // detached before the timer fires; tapping the notification reopens this activity intent.
        val intent = requireActivity().intent

        val timer = Timer()
        // Runs on the timer's background thread after 5000 ms, using only values captured above.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val channelId = context.getString(R.string.notification_channel_id)
                // The channel is created only when missing. Once it exists its stored settings
                // stand, so IMPORTANCE_LOW applies only at first creation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    nm.getNotificationChannel(channelId) == null) {
                    val channel = NotificationChannel(channelId, context.getString(R.string.test),
                        NotificationManager.IMPORTANCE_LOW)
                    channel.description = context.getString(R.string.notification_channel_desc)
                    nm.createNotificationChannel(channel)
                }

                // FLAG_IMMUTABLE is available from API 23. FLAG_UPDATE_CURRENT makes a repeated
                // test replace the extras of the existing pending intent with request code 0.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
                val pendingIntent = PendingIntent.getActivity(context, 0, intent, flags)

                val builder = NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setTicker(context.getString(R.string.test_ticker))
                    .setSubText(context.getString(R.string.test_subtext))
                    .setContentTitle(context.getString(R.string.test_content_title))
                    .setContentText(context.getString(R.string.test_content_text))
                    .setContentInfo(context.getString(R.string.test_content_info))

                // The id is 0 every time, so a new test replaces the earlier test notification
                // instead of adding another.
                nm.notify(0, builder.build())
                // One task only: the timer's thread ends with it.
                timer.cancel()
            }
        }, 5000)
    }
}
