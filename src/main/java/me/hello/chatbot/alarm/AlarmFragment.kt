/*
 * Runs the alarm list screen: it builds the views, wires the floating-button options to the alarm
 * detail screens, and turns the results they return into database rows and system alarms. Results
 * arrive through the activity-result launchers and pass to addOrActivateAlarm or
 * deleteOrDeactivateAlarm. Those update the database through the view model, notify the adapter,
 * schedule or cancel an AlarmManager broadcast, and queue a message that showToast displays later.
 * A LiveData observer and onResume both call checkUpdateNextAlarm, which refreshes the next-alarm
 * line and the adapter's list. Throughout, an alarm is looked up by its hour and minute.
 */
package me.hello.chatbot.alarm

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import java.text.NumberFormat
import me.hello.chatbot.R
import me.hello.chatbot.alarm.bestsleeptime.BestSleepAlarmNotificationActivity
import me.hello.chatbot.alarm.db.AlarmDatabase
import me.hello.chatbot.alarm.db.AlarmEntity
import me.hello.chatbot.alarm.expandfab.ExpandableFab
import me.hello.chatbot.alarm.expandfab.ExpandableFabLayout
import me.hello.chatbot.alarm.expandfab.FabOption
import me.hello.chatbot.alarm.permission.HhAllPermissionRequestActivity
import me.hello.chatbot.alarm.service.RingAlarmService
import me.hello.chatbot.alarm.service.SnoozeAlarmService
import me.hello.chatbot.alarm.tarot.TarotStartActivity
import me.hello.chatbot.alarm.util.DateUtils
import me.hello.chatbot.alarm.util.PermissionUtils
import me.hello.chatbot.alarm.viewmodel.AlarmsListViewModel
import me.hello.chatbot.billing.BillingActivity
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Serves as AlarmAdapter's callback target. A row's on/off switch, delete button and tap therefore
 * come back here as onOnOffButtonClick, onDeleteButtonClicked and onItemClicked.
 */
class AlarmFragment : Fragment(), AlarmAdapter.AdapterInterface {
    private lateinit var viewModel: AlarmsListViewModel
    private lateinit var alarmDatabase: AlarmDatabase
    private lateinit var alarmAdapter: AlarmAdapter

    private lateinit var alarmsRecyclerView: RecyclerView
    private lateinit var noAlarmTextView: TextView
    private lateinit var emptyAlarmLayout: LinearLayoutCompat
    private lateinit var noAlarmAnimationView: LottieAnimationView
    private lateinit var newAlarmActLauncher: ActivityResultLauncher<Intent>
    /**
     * Launches the edit screen for an existing alarm. Its result removes the alarm stored at the
     * old hour and minute, then adds the edited one.
     */
    internal lateinit var oldAlarmActLauncher: ActivityResultLauncher<Intent>
    private lateinit var settingsActLauncher: ActivityResultLauncher<Intent>
    private lateinit var nextAlarmTextView: TextView
    private lateinit var speakFabOption: FabOption

    /**
     * Holds the message that setAlarm or deleteOrDeactivateAlarm queues. showToast shows it once
     * and resets it to null, so a second showToast call with nothing new queued shows nothing.
     */
    private var toastText: String? = null

    companion object{
        /**
         * Only equality with these mode values matters. In addOrActivateAlarm, FLAG_ADD_NEW_ALARM
         * inserts a row before scheduling, and any other value only schedules. In
         * deleteOrDeactivateAlarm, FLAG_DELETE_ALARM removes the row, and any other value only
         * switches it off.
         */
        private const val FLAG_ADD_NEW_ALARM = 103
        private const val FLAG_DELETE_ALARM = 504
        private const val FLAG_DEACTIVATE_ONLY = 509
        private const val FLAG_ACTIVATE_EXISTING_ALARM = 604
        private const val TAG = "MainActivity"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // alarmDatabase and viewModel are assigned first because viewModel.init, manageViewStub
        // and the adapter all read them later in this method.
        alarmDatabase = AlarmDatabase.getInstance(view.context)
        viewModel = ViewModelProvider(this).get(AlarmsListViewModel::class.java)
        alarmsRecyclerView = view.findViewById(R.id.alarmsRecyclerView)
        noAlarmTextView = view.findViewById(R.id.noAlarmTextView)
        emptyAlarmLayout = view.findViewById(R.id.emptyAlarmLayout)
        noAlarmAnimationView = view.findViewById(R.id.noAlarmAnimationView)
        speakFabOption = view.findViewById(R.id.speakFabOption)

        val backImageView = view.findViewById<View>(com.allabout.katok.R.id.backImageView)
        backImageView.setOnClickListener {
            activity?.finish()
        }
        val sharedPref = view.context.getSharedPreferences(
            "me.hello.chatbot.alarm.SHARED_PREF_FILE", Context.MODE_PRIVATE
        )
        // Best sleep time is stored as minutes since midnight. For example, 1350 gives hour 22 and
        // minute 30, shown as PM 10:30. 720 shows PM 12:00, and 0 (not set) shows nothing.
        val minutes = PreferenceManager.getDefaultSharedPreferences(view.context.applicationContext).getInt("best_sleep_time", 0)
        val hourOfDayFull = minutes / 60
        val minuteOfHour = minutes % 60
        val amPm = if (hourOfDayFull >= 12) getString(R.string.pm) else getString(R.string.am)
        // Only hours above 12 lose 12, so hour 13 shows as 1, while hour 0 stays 0: a stored value
        // of 30 shows as AM 0:30.
        val hourOfDay = if (hourOfDayFull > 12) hourOfDayFull - 12 else hourOfDayFull
        val bestSleepTimeLayout = view.findViewById<LinearLayout>(R.id.bestSleepTimeLayout)
        val bestAnimationView = view.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.bestAnimationView)
        val bestSleepTimeTextView = view.findViewById<TextView>(R.id.bestSleepTimeTextView)
        nextAlarmTextView = view.findViewById(R.id.nextAlarmTextView)
        bestAnimationView.setOnClickListener {
            val intent = Intent(it.context, BillingActivity::class.java)
            startActivity(intent)
        }
        //fab
        val fabLayout = view.findViewById<ExpandableFabLayout>(R.id.expandable_fab_layout)
        val fab = view.findViewById<ExpandableFab>(R.id.expandableFab)
        // Every option in the portrait configuration gets the same listener. If the alarm
        // permissions are missing, it opens the permission request screen and returns without
        // starting any alarm screen.
        fabLayout.portraitConfiguration.fabOptions.forEach {
            it.setOnClickListener { v ->
                val context = v.context
                if (!PermissionUtils.hasAlarmPermission(context)) {
                    HhAllPermissionRequestActivity.startActivity(
                        v.context,
                        PermissionUtils.getAlarmPermissions()
                    )
                    return@setOnClickListener
                }
                // The tapped option's id picks the mode string passed to startNewAlarm. Each
                // branch sends the result to newAlarmActLauncher, so a saved alarm comes back to
                // the add handler registered in initActLaunchers.
                when (v?.id) {
                    R.id.simpleFabOption -> {
                        AlarmDetailsActivity.startNewAlarm(view.context, newAlarmActLauncher, emptyValue,"simple")
                    }
                    R.id.speakFabOption -> {
                        val isCurrentLanguageKoreanOrEnglish = isCurrentLanguageKoreanOrEnglish()
                        // When the language check returns false, the speak option only shows a
                        // long toast and starts nothing.
                        if (isCurrentLanguageKoreanOrEnglish) {
                            AlarmDetailsActivity.startNewAlarm(view.context, newAlarmActLauncher, emptyValue,"speak")
                        } else {
                            Toast.makeText(view.context, getString(R.string.the_current_functionality_is_only_available_to_korean_and_english_users), Toast.LENGTH_LONG).show()
                        }
                    }
                    R.id.quickFabOption -> {
                        AlarmDetailsActivity.startNewAlarm(view.context, newAlarmActLauncher, emptyValue, "quick")
                    }

                    R.id.fullFabOption -> {
                        AlarmDetailsActivity.startNewAlarm(view.context, newAlarmActLauncher, emptyValue, "mission")
                    }
                }

            }
        }
        // %02d pads the minute, so minute 5 shows as 05. A stored value of 0 leaves the text empty
        // rather than showing AM 0:00.
        bestSleepTimeTextView.text = if (minutes == 0) "" else String.format("%s %d:%02d", amPm, hourOfDay, minuteOfHour)
        bestSleepTimeLayout.setOnClickListener {
            BestSleepAlarmNotificationActivity.startActivity(view.context)
        }
        view.findViewById<TextView>(R.id.tarotTextView).setOnClickListener {
            TarotStartActivity.startActivity(view.context)
        }
        viewModel.init(alarmDatabase)
        // Before Android 10 the default is 0, and from Android 10 it is 3. The stored choice, or
        // this default, is mapped by ConstantsAndStatics.getTheme into a night-mode value.
        val defaultThemeValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 3 else 0
        val previouslyChosenTheme = sharedPref.getInt(
            "me.hello.chatbot.alarm.THEME",
            defaultThemeValue
        )
        // Night mode is applied only on a fresh creation, not when the view is restored from saved
        // state.
        if (savedInstanceState == null) AppCompatDelegate.setDefaultNightMode(
            ConstantsAndStatics.getTheme(
                previouslyChosenTheme
            )
        )
        // Tapping the empty-state animation acts as a tap on the main floating button.
        noAlarmAnimationView.setOnClickListener {
            fab.performClick()
        }
        alarmsRecyclerView.layoutManager = LinearLayoutManager(view.context)
        // Registers the view model as an observer of this fragment's lifecycle, so it receives the
        // fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
        initialiseRecyclerView()
        // Sets the empty-state and list visibility from the current count right away, before
        // liveAlarmsCount delivers its first value.
        manageViewStub(viewModel.getAlarmsCount(alarmDatabase))
        // Every change to the alarm list recomputes the next-alarm text and hands the new list to
        // the adapter.
        viewModel.alarmDataLiveData.observe(viewLifecycleOwner, Observer {
            checkUpdateNextAlarm()
        })
        viewModel.liveAlarmsCount.observe(viewLifecycleOwner) { alarmsCount: Int? ->
            manageViewStub(
                alarmsCount
            )
        }
        // The three launchers are registered here, while the fragment is still being created. The
        // activity result API requires registration before the fragment starts.
        initActLaunchers()
        // The battery dialog is considered only while a ring or snooze service is running. A
        // new-alarm intent turns it off, because it opens the detail screen instead.
        var showDialog = RingAlarmService.isThisServiceRunning || SnoozeAlarmService.isThisServiceRunning
        activity?.let {
            if (it.intent?.action == "me.hello.chatbot.alarm.ACTION_NEW_ALARM_FROM_INTENT") {
                AlarmDetailsActivity.startNewAlarmFromIntent(
                    it,
                    it.intent.extras,
                    newAlarmActLauncher
                )
                showDialog = false
            }
        }
        // Dialogs are shown only on a fresh creation, so a restore after a configuration change
        // does not show them again.
        if (savedInstanceState == null && showDialog) showDialogs(view.context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) deleteNotificationChannels(view.context)
    }
    /**
     * Passed as the extra argument of every startNewAlarm call. As a property initialised at
     * construction, it is already set when the click listeners run.
     */
    val emptyValue = "empty"
    val startValue = "start"

    private fun initActLaunchers() {
        // The result itself is ignored. Returning from settings only sets the flag back to true;
        // requestExactAlarmPerm set it to false before launching.
        settingsActLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _: ActivityResult? ->
                viewModel.setIsSettingsActOver(true)
            }
        newAlarmActLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    // The `!!` operators throw a NullPointerException if an OK result carries no
                    // extras or no details bundle.
                    val bundle = result.data!!.extras!!.getBundle("me.hello.chatbot.alarm_DETAILS_BUNDLE")
                    // A returned id of 0 is treated as "no alarm at this hour and minute". Any
                    // other id means the time is already taken.
                    val isAlarmAlreadySet = viewModel.getAlarmId(
                        alarmDatabase,
                        bundle!!.getInt("me.hello.chatbot.alarm_HOUR"),
                        bundle.getInt("me.hello.chatbot.alarm_MINUTES")
                    ) != 0
                    // An existing alarm at the same time is deleted first. This cancels its system
                    // alarm and removes its row, so the new alarm replaces it rather than sitting
                    // beside it.
                    if (isAlarmAlreadySet) deleteOrDeactivateAlarm(
                        FLAG_DELETE_ALARM, bundle.getInt("me.hello.chatbot.alarm_HOUR"),
                        bundle.getInt("me.hello.chatbot.alarm_MINUTES")
                    )
                    // The entity starts switched off (the third argument is false). setAlarm
                    // switches it on through toggleAlarmState only once the system alarm is
                    // actually scheduled.
                    addOrActivateAlarm(
                        FLAG_ADD_NEW_ALARM, AlarmEntity(
                            bundle.getInt("me.hello.chatbot.alarm_HOUR"),
                            bundle.getInt("me.hello.chatbot.alarm_MINUTES"),
                            false,
                            bundle.getBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON"),
                            bundle.getInt("me.hello.chatbot.alarm.SNOOZE_TIME_IN_MINS"), bundle.getInt(
                                "me.hello.chatbot.alarm.SNOOZE_FREQUENCY"
                            ),
                            bundle.getInt("me.hello.chatbot.alarm_VOLUME"),
                            bundle.getBoolean("me.hello.chatbot.alarm.IS_REPEAT_ON"), bundle.getInt(
                                "me.hello.chatbot.alarm_TYPE"
                            ),
                            bundle.getInt("me.hello.chatbot.alarm_DAY"), bundle.getInt(
                                "me.hello.chatbot.alarm_MONTH"
                            ), bundle.getInt("me.hello.chatbot.alarm_YEAR"),
                            bundle.getParcelable("me.hello.chatbot.alarm_TONE_URI"),
                            bundle.getString("me.hello.chatbot.alarm_MESSAGE"),
                            bundle.getBoolean("me.hello.chatbot.alarm.HAS_USER_CHOSEN_DATE"),
                            bundle.getString("me.hello.chatbot.alarm_GAME"),
                            bundle.getString("me.hello.chatbot.alarm_GAME_TYPING_MESSAGE")
                        ), bundle.getIntegerArrayList("me.hello.chatbot.REPEAT_DAYS")
                    )
                }
            }
        oldAlarmActLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    val bundle = result.data!!.extras!!.getBundle("me.hello.chatbot.alarm_DETAILS_BUNDLE")
                    // The old hour and minute identify the row before the edit. If the time was
                    // not changed, the same time is deleted and then added again with the new
                    // settings.
                    deleteOrDeactivateAlarm(
                        FLAG_DELETE_ALARM,
                        bundle!!.getInt("me.hello.chatbot.alarm.OLD_ALARM_HOUR"),
                        bundle.getInt("me.hello.chatbot.alarm.OLD_ALARM_MINUTE")
                    )
                    addOrActivateAlarm(
                        FLAG_ADD_NEW_ALARM, AlarmEntity(
                            bundle.getInt("me.hello.chatbot.alarm_HOUR"),
                            bundle.getInt("me.hello.chatbot.alarm_MINUTES"),
                            false,
                            bundle.getBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON"),
                            bundle.getInt("me.hello.chatbot.alarm.SNOOZE_TIME_IN_MINS"),
                            bundle.getInt("me.hello.chatbot.alarm.SNOOZE_FREQUENCY"),
                            bundle.getInt("me.hello.chatbot.alarm_VOLUME"),
                            bundle.getBoolean("me.hello.chatbot.alarm.IS_REPEAT_ON"),
                            bundle.getInt("me.hello.chatbot.alarm_TYPE"),
                            bundle.getInt("me.hello.chatbot.alarm_DAY"),
                            bundle.getInt("me.hello.chatbot.alarm_MONTH"),
                            bundle.getInt("me.hello.chatbot.alarm_YEAR"),
                            bundle.getParcelable("me.hello.chatbot.alarm_TONE_URI"),
                            bundle.getString("me.hello.chatbot.alarm_MESSAGE"),
                            bundle.getBoolean("me.hello.chatbot.alarm.HAS_USER_CHOSEN_DATE"),
                            bundle.getString("me.hello.chatbot.alarm_GAME"),
                            bundle.getString("me.hello.chatbot.alarm_GAME_TYPING_MESSAGE")
                        ), bundle.getIntegerArrayList("me.hello.chatbot.REPEAT_DAYS")
                    )
                }
            }
    }

    override fun onResume() {
        super.onResume()
        checkUpdateNextAlarm()
    }

    /**
     * Uses the view model's current list, not a LiveData argument, so onResume and the observer
     * behave the same. A null or empty list only sets the "no scheduled alarm" text; the adapter
     * keeps its last list.
     */
    private fun checkUpdateNextAlarm() {
        val alarmDataArrayList = viewModel.alarmDataLiveData.value
        if (alarmDataArrayList != null && alarmDataArrayList.isNotEmpty()) {
            // Keeps alarms that are switched on and still ahead. They are sorted by the pair's
            // first value times 60 plus the second, so (1, 30) sorts as 90 and comes before (2,
            // 0), which sorts as 120.
            val onDateAlarms = alarmDataArrayList.filter { it.isSwitchedOn && DateUtils.timeDifference(it) > 0 }
                .sortedBy {
                    val time = DateUtils.timeDifference(
                        it.alarmTime,
                        it.repeatDays,
                        it.alarmDateTime,
                        it.isRepeatOn
                    )
                    time.first * 60 + time.second
                }
            val alarm = if (onDateAlarms.isNotEmpty()) onDateAlarms[0] else null
            if (alarm != null) {
                val time = DateUtils.timeDifference(
                    alarm.alarmTime,
                    alarm.repeatDays,
                    alarm.alarmDateTime,
                    alarm.isRepeatOn
                )
                // A difference of (0, 0) is shown as no scheduled alarm. Above 24 hours, the hours
                // are split into days: (26, 5) gives 1 day, 2 hours and 5 minutes. Exactly (24, 0)
                // is not above 24, so it uses the hours-and-minutes text with 24 hours.
                if (time.first == 0L && time.second == 0L) {
                    nextAlarmTextView.text = getString(R.string.no_scheduled_alarm)
                } else if (time.first > 24) {
                    nextAlarmTextView.text =
                        getString(R.string.scheduled_alarm_time2,
                            (time.first / 24).toString(),
                            (time.first % 24).toString(),
                            time.second.toString())
                } else {
                    nextAlarmTextView.text =
                        getString(R.string.scheduled_alarm_time, time.first.toString(), time.second.toString())
                }
            } else {
                nextAlarmTextView.text = getString(R.string.no_scheduled_alarm)
            }

            // The full list, including switched-off alarms, is handed to the adapter and the whole
            // list is redrawn.
            alarmAdapter.setAlarmDataArrayList(alarmDataArrayList)
            alarmAdapter.notifyDataSetChanged()

        }else {
            nextAlarmTextView.text = getString(R.string.no_scheduled_alarm)
        }
    }

    /**
     * Periodic work is cancelled at the start and scheduled again at the end. The early return for
     * a missing exact-alarm permission skips both setAlarm and the rescheduling, and leaves the
     * bundle with savePendingAlarm.
     */
    private fun addOrActivateAlarm(
        mode: Int,
        alarmEntity: AlarmEntity,
        repeatDays: ArrayList<Int>?
    ) {
        if (activity == null) return
        ConstantsAndStatics.cancelScheduledPeriodicWork(activity!!)
        val alarmManager = requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Sorts the caller's list in place, so the stored repeat days and the bundle sent to the
        // receiver are in ascending order.
        repeatDays?.sort()

        val chosenLocalDate = org.threeten.bp.LocalDate.of(
            alarmEntity.alarmYear,
            alarmEntity.alarmMonth,
            alarmEntity.alarmDay
        )
        val chosenLocalTime =
            org.threeten.bp.LocalTime.of(alarmEntity.alarmHour, alarmEntity.alarmMinutes)
        // The next trigger moment comes from the chosen date, the chosen time and the repeat days.
        // setAlarm later reads its hour and minute to find the row.
        val localDateTime = ConstantsAndStatics.getAlarmDateTime(
            chosenLocalDate, chosenLocalTime, alarmEntity.isRepeatOn,
            repeatDays
        )
        if (mode == FLAG_ADD_NEW_ALARM) {
            // The first element of the returned array is stored as the alarm's id, and the second
            // is the adapter position that was inserted.
            val row = viewModel.addAlarm(alarmDatabase, alarmEntity, repeatDays)
            alarmEntity.alarmID = row[0]
            // When this is the only alarm, a new adapter is built on the view model's current list
            // and swapped in. Otherwise only the insert at the returned position is signalled.
            if (viewModel.getAlarmsCount(alarmDatabase) == 1) {
                alarmAdapter = AlarmAdapter((viewModel.alarmDataArrayList ?: arrayListOf()),
                    this@AlarmFragment,
                    requireActivity(),
                )
                alarmsRecyclerView.swapAdapter(alarmAdapter, false)
            } else
                alarmAdapter.notifyItemInserted(row[1])
        }
        val intentData = alarmEntity.getAlarmDetailsInABundle()
        intentData.putIntegerArrayList("me.hello.chatbot.REPEAT_DAYS", repeatDays)
        // setAlarm reads this value and removes it, so the bundle passed to the receiver does not
        // carry it.
        intentData.putSerializable("me.hello.chatbot.alarm_DATE_TIME", localDateTime)
        // From Android 12, scheduling needs the exact-alarm permission. Without it, the alarm is
        // saved as pending and the user is sent to the settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            viewModel.pendingStatus = true
            viewModel.savePendingAlarm(intentData)
            requestExactAlarmPerm(requireActivity())
            return
        }
        Log.e(
            "test",
            "entity id : ${alarmEntity.alarmID} ${viewModel.getAlarmsCount(alarmDatabase)}"
        )
        setAlarm(intentData)

        ConstantsAndStatics.schedulePeriodicWork(requireActivity())
    }

    /**
     * Marks the row as on, schedules the broadcast, and queues a toast saying how long until it
     * rings. Returns at once if the fragment has no activity.
     */
    private fun setAlarm(intentData: Bundle) {
        if (activity == null) return
        val dateTime = intentData.getSerializable("me.hello.chatbot.alarm_DATE_TIME") as LocalDateTime?
        intentData.remove("me.hello.chatbot.alarm_DATE_TIME")
        // The row is found by the hour and minute of the computed date-time, which comes from the
        // entity's own hour and minute.
        val pos = viewModel.toggleAlarmState(
            alarmDatabase,
            dateTime!!.hour,
            dateTime.minute,
            1
        )
        alarmAdapter.notifyItemChanged(pos)
        val alarmManager =
            requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The action and receiver class here must match the intent that deleteOrDeactivateAlarm
        // builds. PendingIntent matching ignores extras, so cancelling finds this alarm through
        // action, component and request code.
        val receiverIntent = Intent(
            requireActivity().applicationContext,
            AlarmBroadcastReceiver::class.java
        )
            .setAction("me.hello.chatbot.alarm.DELIVER_ALARM")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("me.hello.chatbot.alarm_DETAILS_BUNDLE", intentData)
        // The request code is the id stored in the bundle. deleteOrDeactivateAlarm looks up the
        // same alarm with getAlarmId and uses that as its request code.
        val requestCode = intentData.getInt("me.hello.chatbot.alarm.OLD_ALARM_ID")
        val pendingIntentFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val pendingIntent = PendingIntent.getBroadcast(requireActivity().applicationContext,
            requestCode,
            receiverIntent,
            pendingIntentFlag)
        // Seconds are zeroed, so the alarm fires on the minute itself.
        val zonedDateTime = ZonedDateTime.of(
            dateTime.withSecond(0),
            ZoneId.systemDefault()
        )
        // The same PendingIntent is both the operation and the show intent of the alarm-clock
        // info. The trigger time is epoch seconds times 1000, in milliseconds.
        alarmManager.setAlarmClock(
            AlarmManager.AlarmClockInfo(
                zonedDateTime.toEpochSecond() * 1000,
                pendingIntent
            ),
            pendingIntent
        )
        // Both ends have their seconds zeroed. With the time now 07:15:40 and an alarm at 08:00,
        // the duration is exactly 45 minutes.
        val duration =
            Duration.between(ZonedDateTime.now(ZoneId.systemDefault()).withSecond(0), zonedDateTime)
        toastText = getString(
            R.string.toast_alarmSwitchedOn,
            getDuration(duration)
        )
        showToast()
    }

    /**
     * Splits the duration into whole days, then hours, then minutes, with grouping off so 1000
     * days prints as 1000. Zero days and zero hours gives only minutes, such as 45 plus the
     * minutes plural. Zero days gives hours, the "and" string, then minutes. With days, the result
     * reads like 1 day, 2 hours and 5 minutes, and the days form puts a space before the minutes
     * word.
     */
    private fun getDuration(duration: Duration): String {
        val numberFormat = NumberFormat.getInstance()
        numberFormat.isGroupingUsed = false
        val noOfDays = duration.toDays()
        var remainDuration = duration.minusDays(noOfDays)
        val noOfHours = remainDuration.toHours()
        remainDuration = remainDuration.minusHours(noOfHours)
        val noOfMins = remainDuration.toMinutes()
        return if (noOfDays == 0L) if (noOfHours == 0L) numberFormat.format(noOfMins) + resources.getQuantityString(
            R.plurals.mins,
            noOfMins.toInt()
        )
        else numberFormat.format(noOfHours) + resources.getQuantityString(
            R.plurals.hour,
            noOfHours.toInt()
        ) + getString(R.string.and) +
                numberFormat.format(noOfMins) + resources.getQuantityString(
            R.plurals.mins,
            noOfMins.toInt()
        ) else
            numberFormat.format(
                noOfDays
            ) + resources.getQuantityString(R.plurals.day, noOfDays.toInt()) + ", " + numberFormat.format(
                noOfHours
            ) + resources.getQuantityString(
                R.plurals.hour,
                noOfHours.toInt()
            ) + getString(R.string.and) + numberFormat.format(
                noOfMins
            ) + " " + resources.getQuantityString(
                R.plurals.mins,
                noOfMins.toInt()
            )
    }

    /**
     * The dialog cannot be dismissed, so the user must go through settings. The flag goes false
     * before launch, and the settings launcher sets it true on return.
     */
    private fun requestExactAlarmPerm(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        AlertDialog.Builder(context).setMessage(R.string.request_exact_alarm_perm)
            .setCancelable(false)
            .setPositiveButton("Go to Settings") { _: DialogInterface?, _: Int ->
                viewModel.setIsSettingsActOver(false)
                settingsActLauncher.launch(intent)
            }.show()
    }

    private fun showToast() {
        if (toastText != null && activity != null) {
            Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show()
            toastText = null
        }
    }

    /**
     * Cancels the system alarm and any running ring or snooze service for the alarm at this time,
     * then either deletes the row or switches it off. Periodic work is cancelled first and
     * scheduled again at the end. The toast text is only queued; callers decide when to call
     * showToast.
     */
    private fun deleteOrDeactivateAlarm(mode: Int, givenHour: Int, givenMinute: Int) {
        if (activity == null) return
        ConstantsAndStatics.cancelScheduledPeriodicWork(requireActivity())
        val alarmManager =
            requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        //removing the alarm from the system
        val intent = Intent(requireActivity().applicationContext, AlarmBroadcastReceiver::class.java)
            .setAction("me.hello.chatbot.alarm.DELIVER_ALARM")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The request code must equal the one setAlarm used, or FLAG_NO_CREATE will find nothing
        // to cancel.
        val alarmId = viewModel.getAlarmId(alarmDatabase, givenHour, givenMinute)
        val pendingIntent = PendingIntent.getBroadcast(
            requireActivity().applicationContext,
            alarmId,
            intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_NO_CREATE
        )
        // pendingIntent is null when no matching alarm exists in the system, so there is nothing to cancel.
        if (pendingIntent != null) alarmManager.cancel(pendingIntent)
        ConstantsAndStatics.killServices(requireActivity(), alarmId)
        var pos: Int
        // The time in the toast follows the device's 12- or 24-hour setting, for example 22:30 or
        // 10:30 PM.
        val formatter = if (DateFormat.is24HourFormat(requireActivity())) DateTimeFormatter.ofPattern("HH:mm") else DateTimeFormatter.ofPattern("hh:mm a")
        val time = org.threeten.bp.LocalTime.of(givenHour, givenMinute)
        if (mode == FLAG_DELETE_ALARM) {
            pos = viewModel.removeAlarm(alarmDatabase, givenHour, givenMinute)
            // removeAlarm returning -1 means no row was removed, so the adapter is not notified.
            if (pos != -1) alarmAdapter.notifyItemRemoved(pos)
            toastText = getString(
                R.string.toast_alarmDeleted,
                time.format(formatter)
            )
        } else {
            pos = viewModel.toggleAlarmState(alarmDatabase, givenHour, givenMinute, 0)
            alarmAdapter.notifyItemChanged(pos)
            toastText = getString(
                R.string.toast_alarmSwitchedOff,
                time.format(formatter)
            )
        }
        ConstantsAndStatics.schedulePeriodicWork(requireActivity())
        checkUpdateNextAlarm()
    }

    /**
     * Any running ring or snooze service for the alarm is stopped first. A state of 0 switches the
     * alarm off and shows the toast right away. Any other value reloads the entity and its repeat
     * days and reschedules it with FLAG_ACTIVATE_EXISTING_ALARM, so no new row is inserted.
     */
    private fun toggleAlarmState(alarmHour: Int, alarmMins: Int, newState: Int) {
        activity?.let { ConstantsAndStatics.killServices(it, viewModel.getAlarmId(alarmDatabase, alarmHour, alarmMins)) }
        if (newState == 0) {
            deleteOrDeactivateAlarm(FLAG_DEACTIVATE_ONLY, alarmHour, alarmMins)
            showToast()
        } else {
            val alarm = viewModel.getAlarmEntity(alarmDatabase, alarmHour, alarmMins)
            val repeatDays: ArrayList<Int>? = viewModel.getRepeatDays(alarmDatabase, alarmHour, alarmMins)
            addOrActivateAlarm(FLAG_ACTIVATE_EXISTING_ALARM, alarm, repeatDays)
        }
        checkUpdateNextAlarm()
    }

    /**
     * Starts with the view model's current list, or an empty list if it has none yet. Later
     * changes arrive through setAlarmDataArrayList in checkUpdateNextAlarm.
     */
    private fun initialiseRecyclerView() {
        alarmAdapter = AlarmAdapter(
            viewModel.alarmDataArrayList ?: arrayListOf(),
            this,
            alarmsRecyclerView.context
        )
        alarmsRecyclerView.adapter = alarmAdapter
    }

    /**
     * A count of 0 shows the empty layout and its animation and hides the list. A null count is
     * treated like a non-zero count: the list is shown and the empty state hidden.
     */
    private fun manageViewStub(alarmsCount: Int?) {
        emptyAlarmLayout.visibility =
            if (alarmsCount == null || alarmsCount != 0) View.GONE else View.VISIBLE
        noAlarmAnimationView.visibility =
            if (alarmsCount == null || alarmsCount != 0) View.GONE else View.VISIBLE
        alarmsRecyclerView.visibility =
            if (alarmsCount != null && alarmsCount == 0) View.GONE else View.VISIBLE
    }

    private fun showDialogs(context: Context) {
        val sharedPref = context.getSharedPreferences(
            "me.hello.chatbot.alarm.SHARED_PREF_FILE", Context.MODE_PRIVATE
        )
        // The preference defaults to true, so the check runs until something stores false under
        // this key.
        val showBatteryOptimDialog = sharedPref.getBoolean(
            "me.hello.chatbot.alarm.SHOW_BATTERY_OPTIM_DIALOG", true
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && showBatteryOptimDialog) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The dialog is shown only when this app is not exempt from battery optimisation.
            // It cannot be dismissed by tapping outside.
            val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.packageName)
            if (!isIgnoringBatteryOptimizations) {
                val batteryOptimizationsAlertDialog = BatteryOptimizationsAlertDialog()
                batteryOptimizationsAlertDialog.isCancelable = false
                // The dialog is shown through the parent fragment manager with an empty tag.
                batteryOptimizationsAlertDialog.show(parentFragmentManager, "")
            }
        }
    }

    /**
     * Runs on a background thread. The done flag is written before deleting, so the deletion is
     * attempted at most once for this app's stored preferences. Each channel's deletion is wrapped
     * on its own, so one failure does not stop the loop.
     */
    private fun deleteNotificationChannels(context: Context) {
        Thread {
            val sharedPref = context.getSharedPreferences(
                "me.hello.chatbot.alarm.SHARED_PREF_FILE",
                Context.MODE_PRIVATE
            )
            if (!sharedPref.getBoolean(
                    "me.hello.chatbot.alarm.NotifChannelsDeleted",
                    false
                )
            ) {
                sharedPref.edit()
                    .putBoolean("me.hello.chatbot.alarm.NotifChannelsDeleted", true).apply()
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channels = notificationManager.notificationChannels
                if (channels == null || channels.isEmpty()) return@Thread
                for (channel in channels) {
                    val channelId = channel.id
                    try {
                        notificationManager.deleteNotificationChannel(channelId)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }.start()
    }

    override fun onOnOffButtonClick(rowNumber: Int, hour: Int, mins: Int, newState: Int) {
        toggleAlarmState(hour, mins, newState)
    }

    /**
     * The delete path queues the toast text, and showToast then displays it.
     */
    override fun onDeleteButtonClicked(rowNumber: Int, hour: Int, mins: Int) {
        deleteOrDeactivateAlarm(FLAG_DELETE_ALARM, hour, mins)
        showToast()
    }

    /**
     * Reads the alarm's details on a worker thread, then hands them to a handler on the main
     * looper, which starts the edit screen. The flag key tells the handler that the message
     * carries data to open.
     */
    override fun onItemClicked(rowNumber: Int, alarmHour: Int, alarmMins: Int) {
        activity ?: return
        val context = requireContext()
        val KEY_START_ACTIVITY = "startTheActivity"

        val handlerForOldlarmDataFetch = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val data = msg.data
                // The edit screen is launched through oldAlarmActLauncher, so its result goes to
                // the handler that deletes the old time and adds the edited alarm.
                if (data.getBoolean(KEY_START_ACTIVITY)) {
                    val intentData =
                        data.getBundle("me.hello.chatbot.alarm_DETAILS_BUNDLE")
                    intentData!!.putIntegerArrayList(
                        "me.hello.chatbot.REPEAT_DAYS",
                        data.getIntegerArrayList(
                            "me.hello.chatbot.REPEAT_DAYS"
                        )
                    )
                    AlarmDetailsActivity.startExistAlarm(context, intentData, oldAlarmActLauncher)
                }
            }
        }
        Thread {
            Looper.prepare()
            val intentData = Bundle()
            val alarmsList = alarmDatabase.alarmDAO().getAlarmDetails(alarmHour, alarmMins)
            if (alarmsList != null) {
                // Each entity found overwrites the same two keys, so if several rows match this
                // time, the last one is sent.
                for (alarmEntity in alarmsList) {
                    intentData.putBundle(
                        "me.hello.chatbot.alarm_DETAILS_BUNDLE",
                        alarmEntity.getAlarmDetailsInABundle()
                    )
                    val repeatingDaysList =
                        alarmDatabase.alarmDAO().getAlarmRepeatDays(alarmEntity.alarmID)
                    intentData.putIntegerArrayList(
                        "me.hello.chatbot.REPEAT_DAYS",
                        if (repeatingDaysList != null) ArrayList(repeatingDaysList) else null
                    )
                }
            }
            intentData.putBoolean(KEY_START_ACTIVITY, true)
            val message = Message.obtain()
            message.data = intentData
            // Putting the message at the front of the main queue makes it run before any messages
            // already waiting there.
            handlerForOldlarmDataFetch.sendMessageAtFrontOfQueue(message)
        }.start()
    }
}
