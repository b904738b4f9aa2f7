/*
 * Edits one alarm and returns it as a bundle. onCreate fills the widgets either from an existing
 * alarm's bundle or from AlarmClock extras and defaults, then shows or hides sections by kind.
 * alarmDate, hasUserChosenDate and alarmTone are shared state. The date picker, applySentence and
 * setTone change them, and the save button reads them together with the widgets. Tone picking and
 * speech input come back through two result launchers declared as fields. Save builds an
 * AlarmEntity, turns it into a bundle, adds the repeat days and the old time, and finishes with
 * RESULT_OK.
 */
package me.hello.chatbot.alarm

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.AlarmClock
import android.speech.RecognizerIntent
import android.text.format.DateFormat
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import java.util.Calendar
import java.util.Locale
import me.hello.chatbot.R
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.alarm.data.PremiumAlarm
import me.hello.chatbot.alarm.db.AlarmEntity
import me.hello.chatbot.billing.BillingActivity
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.format.TextStyle

/**
 * The alarm editor. A new alarm opens with the fields of its kind ("quick": the time; "simple":
 * time, date or repeat days and message; "speak": the same filled from a spoken sentence;
 * "mission": every field with the dismiss game); an existing one opens with every field. Save
 * returns RESULT_OK with the details bundle (AlarmEntity.getAlarmDetailsInABundle keys, the
 * repeat days and, when editing, the old hour and minute).
 */
class AlarmDetailsActivity : AppCompatActivity() {
    /**
     * These keys carry data between this activity and its callers. The same literal strings are
     * used in ConstantsAndStatics, so a change here must match there.
     */
    companion object {
        private const val DETAILS_BUNDLE = "me.hello.chatbot.alarm_DETAILS_BUNDLE"
        private const val REPEAT_DAYS = "me.hello.chatbot.REPEAT_DAYS"
        private const val ALARM_KIND = "me.hello.chatbot.alarm.ALARM_KIND"

        /** mode "empty" opens the editor on a blank alarm of the given kind. */
        fun startNewAlarm(context: Context, launcher: ActivityResultLauncher<Intent>, mode: String, kind: String) {
            // Only the kind is put on the intent. Without DETAILS_BUNDLE, onCreate takes the
            // new-alarm path.
            launcher.launch(Intent(context, AlarmDetailsActivity::class.java).putExtra(ALARM_KIND, kind))
        }

        fun startExistAlarm(context: Context, alarmDetails: Bundle, launcher: ActivityResultLauncher<Intent>) {
            // The bundle under DETAILS_BUNDLE makes onCreate load every field from it. On save it
            // also makes the result include OLD_ALARM_HOUR and OLD_ALARM_MINUTE.
            launcher.launch(Intent(context, AlarmDetailsActivity::class.java).putExtra(DETAILS_BUNDLE, alarmDetails))
        }

        /** The extras may give the time and message as AlarmClock.EXTRA_HOUR, EXTRA_MINUTES, EXTRA_MESSAGE. */
        fun startNewAlarmFromIntent(activity: Activity, extras: Bundle?, launcher: ActivityResultLauncher<Intent>) {
            // Kind "mission" shows every field. The extras are copied flat onto the intent, so
            // onCreate reads the AlarmClock.EXTRA_* values directly from it.
            val intent = Intent(activity, AlarmDetailsActivity::class.java).putExtra(ALARM_KIND, "mission")
            if (extras != null) intent.putExtras(extras)
            launcher.launch(intent)
        }
    }

    private lateinit var timePicker: TimePicker
    private lateinit var dateTextView: TextView
    private lateinit var repeatSwitch: SwitchCompat
    /**
     * Index i holds ISO day i + 1, so index 0 is Monday and index 6 is Sunday. Both load and save
     * rely on this order.
     */
    private val dayCheckBoxes = ArrayList<CheckBox>()
    private lateinit var messageEditText: EditText
    private lateinit var toneTextView: TextView
    /**
     * Starts at today. It changes only through the old alarm's bundle, the date picker or
     * applySentence.
     */
    private var alarmDate: LocalDate = LocalDate.now()
    /**
     * Becomes true when a date is picked or a one-off sentence is applied. It is saved with the
     * alarm.
     */
    private var hasUserChosenDate = false
    /**
     * Null until setTone runs. It is offered to the system picker as the current tone and stored
     * on save.
     */
    private var alarmTone: Uri? = null

    /**
     * The launcher is registered as a field so it exists before the activity starts. A cancelled
     * picker or a missing URI leaves the current tone unchanged.
     */
    private val ringtoneLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        if (result.resultCode == RESULT_OK && uri != null) setTone(uri)
    }

    /**
     * Only the first recognition result is used. It is written into the speak field and then
     * parsed exactly as a typed sentence would be.
     */
    private val speechLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val sentence = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (result.resultCode == RESULT_OK && sentence != null) {
            findViewById<EditText>(R.id.speakEditText).setText(sentence)
            applySentence(sentence)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_details)
        // Whether this bundle is present decides between editing and creating, both here and on
        // save.
        val oldAlarm = intent.getBundleExtra(DETAILS_BUNDLE)
        // With no kind, the editor behaves as a "mission" alarm and shows every field.
        val kind = intent.getStringExtra(ALARM_KIND) ?: "mission"
        timePicker = findViewById(R.id.timePicker)
        dateTextView = findViewById(R.id.dateTextView)
        repeatSwitch = findViewById(R.id.repeatSwitch)
        messageEditText = findViewById(R.id.messageEditText)
        toneTextView = findViewById(R.id.toneTextView)
        val snoozeSwitch = findViewById<SwitchCompat>(R.id.snoozeSwitch)
        val snoozeTimeEditText = findViewById<EditText>(R.id.snoozeTimeEditText)
        val snoozeFrequencyEditText = findViewById<EditText>(R.id.snoozeFrequencyEditText)
        val volumeSeekBar = findViewById<SeekBar>(R.id.volumeSeekBar)
        val alarmTypeRadioGroup = findViewById<RadioGroup>(R.id.alarmTypeRadioGroup)
        val gameSpinner = findViewById<Spinner>(R.id.gameSpinner)
        val typingMessageEditText = findViewById<EditText>(R.id.typingMessageEditText)
        // The stored alarm type is an index into this array: 0 is sound, 1 is vibrate, 2 is both.
        // Load and save both use it.
        val alarmTypeIds = intArrayOf(R.id.soundRadioButton, R.id.vibrateRadioButton, R.id.bothRadioButton)

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this))
        val repeatDaysLayout = findViewById<LinearLayout>(R.id.repeatDaysLayout)
        // Adds seven check boxes, Monday to Sunday, labelled with localized short names in ISO
        // order.
        for (day in 1..7) {
            dayCheckBoxes.add(CheckBox(this).apply {
                text = DayOfWeek.of(day).getDisplayName(TextStyle.SHORT, Locale.getDefault())
                repeatDaysLayout.addView(this)
            })
        }
        gameSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.alarmGameEntries))
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The seek bar runs from 0 to the alarm stream's maximum, so the saved volume is a raw
        // alarm-stream level.
        volumeSeekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)

        if (oldAlarm != null) {
            timePicker.hour = oldAlarm.getInt("me.hello.chatbot.alarm_HOUR")
            timePicker.minute = oldAlarm.getInt("me.hello.chatbot.alarm_MINUTES")
            // The bundle holds months as 1 to 12, which LocalDate.of expects.
            alarmDate = LocalDate.of(oldAlarm.getInt("me.hello.chatbot.alarm_YEAR"), oldAlarm.getInt("me.hello.chatbot.alarm_MONTH"), oldAlarm.getInt("me.hello.chatbot.alarm_DAY"))
            hasUserChosenDate = oldAlarm.getBoolean("me.hello.chatbot.alarm.HAS_USER_CHOSEN_DATE")
            repeatSwitch.isChecked = oldAlarm.getBoolean("me.hello.chatbot.alarm.IS_REPEAT_ON")
            // Day d checks box d - 1. For example, a stored 7 (Sunday) checks the last box.
            oldAlarm.getIntegerArrayList(REPEAT_DAYS)?.forEach { dayCheckBoxes[it - 1].isChecked = true }
            snoozeSwitch.isChecked = oldAlarm.getBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON")
            snoozeTimeEditText.setText(oldAlarm.getInt("me.hello.chatbot.alarm.SNOOZE_TIME_IN_MINS").toString())
            snoozeFrequencyEditText.setText(oldAlarm.getInt("me.hello.chatbot.alarm.SNOOZE_FREQUENCY").toString())
            volumeSeekBar.progress = oldAlarm.getInt("me.hello.chatbot.alarm_VOLUME")
            alarmTypeRadioGroup.check(alarmTypeIds[oldAlarm.getInt("me.hello.chatbot.alarm_TYPE")])
            setTone(oldAlarm.getParcelable("me.hello.chatbot.alarm_TONE_URI"))
            messageEditText.setText(oldAlarm.getString("me.hello.chatbot.alarm_MESSAGE"))
            // The game is stored as the spinner position in string form. A missing or non-numeric
            // value selects position 4.
            gameSpinner.setSelection(oldAlarm.getString("me.hello.chatbot.alarm_GAME")?.toIntOrNull() ?: 4)
            typingMessageEditText.setText(oldAlarm.getString("me.hello.chatbot.alarm_GAME_TYPING_MESSAGE"))
        } else {
            // The hasExtra checks let the time picker keep its current time when the caller gave
            // no hour or minute.
            if (intent.hasExtra(AlarmClock.EXTRA_HOUR)) timePicker.hour = intent.getIntExtra(AlarmClock.EXTRA_HOUR, 0)
            if (intent.hasExtra(AlarmClock.EXTRA_MINUTES)) timePicker.minute = intent.getIntExtra(AlarmClock.EXTRA_MINUTES, 0)
            messageEditText.setText(intent.getStringExtra(AlarmClock.EXTRA_MESSAGE))
            // New-alarm defaults: snooze on for 5 minutes up to 3 times, the current alarm volume,
            // sound and vibration, the default alarm tone, and game position 4.
            snoozeSwitch.isChecked = true
            snoozeTimeEditText.setText("5")
            snoozeFrequencyEditText.setText("3")
            volumeSeekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            alarmTypeRadioGroup.check(R.id.bothRadioButton)
            setTone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            gameSpinner.setSelection(4)
        }
        // Runs on both paths, so the label shows the loaded date or today's date.
        showDate()

        // The full section appears when editing and for new "mission" alarms. The speak section
        // appears only for a new "speak" alarm.
        val showFull = oldAlarm != null || kind == "mission"
        findViewById<View>(R.id.speakLayout).visibility = if (oldAlarm == null && kind == "speak") View.VISIBLE else View.GONE
        findViewById<View>(R.id.fullLayout).visibility = if (showFull) View.VISIBLE else View.GONE
        // A new "quick" alarm hides the date, repeat and message views, so it keeps today's date
        // and an empty message unless they were preset.
        val quick = oldAlarm == null && kind == "quick"
        for (id in intArrayOf(R.id.dateTextView, R.id.repeatLayout, R.id.messageEditText)) {
            findViewById<View>(id).visibility = if (quick) View.GONE else View.VISIBLE
        }
        // Shows one random example sentence as the hint.
        findViewById<EditText>(R.id.speakEditText).hint = PremiumAlarm.getAlarmExample().random()
        findViewById<TextView>(R.id.speakApplyButton).setOnClickListener {
            applySentence(findViewById<EditText>(R.id.speakEditText).text.toString())
        }
        findViewById<ImageView>(R.id.speakButton).setOnClickListener {
            try {
                // On a device with no speech recognizer, launch throws ActivityNotFoundException,
                // which the catch below turns into a toast.
                speechLauncher.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.speech_not_available, Toast.LENGTH_SHORT).show()
            }
        }
        dateTextView.setOnClickListener {
            // DatePickerDialog uses months 0 to 11, hence the +1 here and the -1 when opening.
            // Picking a date turns repeat off, so the alarm becomes a one-off on that date.
            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                alarmDate = LocalDate.of(year, month + 1, dayOfMonth)
                hasUserChosenDate = true
                repeatSwitch.isChecked = false
                showDate()
            }, alarmDate.year, alarmDate.monthValue - 1, alarmDate.dayOfMonth).show()
        }
        toneTextView.setOnClickListener { chooseTone() }
        findViewById<TextView>(R.id.cancelTextView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.saveTextView).setOnClickListener {
            // Collects the ISO numbers of the checked days. For example, Monday and Friday checked
            // give [1, 5].
            val repeatDays = ArrayList((1..7).filter { dayCheckBoxes[it - 1].isChecked })
            // The third argument, true, saves the alarm switched on. Empty or non-numeric snooze
            // fields fall back to 5 and 3. Repeat counts only when the switch is on and at least
            // one day is checked. With no radio button found, indexOf gives -1, which is raised to
            // 0.
            val alarm = AlarmEntity(
                timePicker.hour, timePicker.minute, true,
                snoozeSwitch.isChecked,
                snoozeTimeEditText.text.toString().toIntOrNull() ?: 5,
                snoozeFrequencyEditText.text.toString().toIntOrNull() ?: 3,
                volumeSeekBar.progress,
                repeatSwitch.isChecked && repeatDays.isNotEmpty(),
                alarmTypeIds.indexOf(alarmTypeRadioGroup.checkedRadioButtonId).coerceAtLeast(0),
                alarmDate.dayOfMonth, alarmDate.monthValue, alarmDate.year,
                alarmTone, messageEditText.text.toString(), hasUserChosenDate,
                gameSpinner.selectedItemPosition.toString(), typingMessageEditText.text.toString()
            )
            val alarmDetails = alarm.getAlarmDetailsInABundle()
            // When repeat is off, an empty list is stored even if boxes are still checked.
            alarmDetails.putIntegerArrayList(REPEAT_DAYS, if (alarm.isRepeatOn) repeatDays else ArrayList())
            // The old hour and minute are added because AlarmDAO finds alarms by time. These
            // values give the time the alarm had before this edit.
            if (oldAlarm != null) {
                alarmDetails.putInt("me.hello.chatbot.alarm.OLD_ALARM_HOUR", oldAlarm.getInt("me.hello.chatbot.alarm_HOUR"))
                alarmDetails.putInt("me.hello.chatbot.alarm.OLD_ALARM_MINUTE", oldAlarm.getInt("me.hello.chatbot.alarm_MINUTES"))
            }
            // The result goes back under the same DETAILS_BUNDLE key used to start an edit.
            setResult(RESULT_OK, Intent().putExtra(DETAILS_BUNDLE, alarmDetails))
            finish()
        }
    }

    private fun showDate() {
        dateTextView.text = alarmDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    }

    /**
     * The label shows a premium tone's name when its URI string matches, otherwise the system
     * ringtone title, otherwise an empty string.
     */
    private fun setTone(uri: Uri?) {
        alarmTone = uri
        val premiumTone = PremiumAlarm.getPremiumAlarmUri().find { it.second == uri.toString() }
        toneTextView.text = premiumTone?.first ?: uri?.let { RingtoneManager.getRingtone(this, it)?.getTitle(this) } ?: ""
    }

    /** The system's alarm tones, or a premium tone for a premium user (others go to billing). */
    private fun chooseTone() {
        // Item 0 opens the system alarm-tone picker. Item i from 1 on is premium tone i - 1.
        val premiumTones = PremiumAlarm.getPremiumAlarmUri()
        val items = arrayOf(getString(R.string.system_alarm_tone)) + premiumTones.map { it.first }
        AlertDialog.Builder(this).setItems(items) { _, which ->
            if (which == 0) {
                ringtoneLauncher.launch(Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, alarmTone))
            } else if (BillingPrefs(this).isPremium) {
                setTone(Uri.parse(premiumTones[which - 1].second))
            } else {
                BillingActivity.startActivity(this)
            }
        }.show()
    }

    /** Sets time, date and repeat days from a sentence PremiumAlarm understands and shows its confirmation. */
    private fun applySentence(sentence: String) {
        // Picks the parser by the device language, and every language other than Korean and
        // Japanese uses the English one. An empty parsed.text means nothing was understood, and no
        // field is changed.
        val parsed = when (Locale.getDefault().language) {
            "ko" -> PremiumAlarm.parseTimeKr(sentence)
            "ja" -> PremiumAlarm.parseTimeJp(sentence)
            else -> PremiumAlarm.parseTimeEn(sentence)
        }
        if (parsed.text.isEmpty()) {
            Toast.makeText(this, R.string.speech_not_understood, Toast.LENGTH_SHORT).show()
            return
        }
        timePicker.hour = parsed.calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = parsed.calendar.get(Calendar.MINUTE)
        // Calendar.MONTH counts from 0 and LocalDate from 1, hence the +1.
        alarmDate = LocalDate.of(parsed.calendar.get(Calendar.YEAR), parsed.calendar.get(Calendar.MONTH) + 1, parsed.calendar.get(Calendar.DAY_OF_MONTH))
        // A sentence without repeat days becomes a one-off on the parsed date. One with days turns
        // repeat on and checks exactly those days. For example, repeatable [1, 3] checks Monday
        // and Wednesday and clears the rest.
        hasUserChosenDate = parsed.repeatable.isEmpty()
        repeatSwitch.isChecked = parsed.repeatable.isNotEmpty()
        dayCheckBoxes.forEachIndexed { index, checkBox -> checkBox.isChecked = (index + 1) in parsed.repeatable }
        Toast.makeText(this, parsed.text, Toast.LENGTH_LONG).show()
        showDate()
    }
}
