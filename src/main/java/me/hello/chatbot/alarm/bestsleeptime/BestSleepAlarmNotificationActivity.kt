/*
 * Lets the user pick a nightly sleep time and schedules a background job that posts a bedtime
 * notification near it. The picker starts at the saved time, or at a suggested time when none is
 * saved. Confirming stores the time as minutes since midnight in default preferences and hands the
 * same value to BestSleepTimeWorker as input data for a 15-minute periodic job. Closing or
 * confirming leaves the screen, and the "from" extra decides whether closing reopens
 * AlarmMainActivity.
 */
package me.hello.chatbot.alarm.bestsleeptime

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.Calendar
import java.util.concurrent.TimeUnit

import me.hello.chatbot.R
import me.hello.chatbot.alarm.AlarmMainActivity

const val IS_BILLING_ONE_SHOW = "is_billing_one_show"
class BestSleepAlarmNotificationActivity : AppCompatActivity(), TimePicker.OnTimeChangedListener {

    /**
     * Picker mirror kept current by onTimeChanged; the confirm handler reads the picker directly
     * rather than these fields.
     */
    var selectedHour: Int = 22
    var selectedMin: Int = 1

    companion object {
        /**
         * Value a caller passes as "from" so that closing this screen opens AlarmMainActivity
         * instead of only finishing.
         */
        var FROM_PERMISSION = "permission"

        /**
         * With the default empty "from", the close button just finishes this activity.
         */
        fun startActivity(context: Context, from: String = "") {
            val intent = Intent(context, BestSleepAlarmNotificationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_best_sleep_alarm_notification)
        val addAlarmTimePicker =
            this.findViewById<TimePicker>(R.id.addAlarmTimePicker)!!
        addAlarmTimePicker.setIs24HourView(DateFormat.is24HourFormat(this))
        val bestSleepTimeTextView =
            this.findViewById<TextView>(R.id.bestSleepTimeTextView)!!
        // Stored as minutes since midnight (0 is midnight); with none stored the picker falls back
        // to a suggested time.
        val bestSleepTime =  PreferenceManager.getDefaultSharedPreferences(applicationContext).getInt(BEST_SLEEP_TIME_KEY, -1)
        val from = intent.getStringExtra("from")
        if (bestSleepTime != -1) {
            // Example: a stored 1350 gives hour 22 and minute 30, shown as "PM 10:30"; hour 12
            // stays 12 and is labelled PM.
            val hour = bestSleepTime / 60
            val minute = bestSleepTime - (hour * 60)
            val amPm = if (hour >= 12) "PM" else "AM"
            var h = hour
            if (h > 12) {
                h -= 12
            }
            addAlarmTimePicker.setHour(hour)
            addAlarmTimePicker.setMinute(minute)
            bestSleepTimeTextView.visibility = View.VISIBLE
            bestSleepTimeTextView.text = this.getString(R.string.the_current_set_time) + "\n" + amPm + " " + h.toString() + ":" + String.format("%02d", minute)
        } else {
            val calendar = Calendar.getInstance()
            var hour = calendar.get(Calendar.HOUR_OF_DAY)
            var minute = calendar.get(Calendar.MINUTE)
            // Suggests a time about 30 minutes ahead, e.g. 14:10 becomes 14:40, 14:45 becomes
            // 15:45 and 23:45 becomes 0:45.
            if (minute > 29) {
                hour = (hour + 1) % 24
            } else {
                minute += 30
            }
            selectedHour = hour
            selectedMin = minute
            addAlarmTimePicker.setHour(hour)
            addAlarmTimePicker.setMinute(minute)
            bestSleepTimeTextView.visibility = View.GONE
        }

        addAlarmTimePicker.setOnTimeChangedListener(this)

        // Older spinner-style pickers: make the AM/PM buttons toggle the hour by 12
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Reaches into the picker's internal child views to find the AM/PM buttons, at index 0
            // below M and 3 from M on; any missing or differently typed view throws and is
            // ignored, leaving the default behaviour.
            try {
                (((addAlarmTimePicker.getChildAt(0) as ViewGroup)
                    .getChildAt(0) as ViewGroup).getChildAt(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 0 else 3) as ViewGroup)
                    .apply {

                        val amPmClickListener = View.OnClickListener {
                            // Flips between halves of the day, e.g. 9 becomes 21 and 21 becomes 9.
                            addAlarmTimePicker.currentHour = (addAlarmTimePicker.currentHour + 12) % 24
                        }
                        this.getChildAt(0).apply { this.setOnClickListener(amPmClickListener) }
                        this.getChildAt(1).apply { this.setOnClickListener(amPmClickListener) }
                    }
            } catch (e: Exception) {

            }
        }
        findViewById<ImageView>(R.id.closeButton)!!.setOnClickListener {
            // Only an exact match with FROM_PERMISSION opens the main alarm screen before
            // finishing.
            if (from == FROM_PERMISSION) {
                startActivity(Intent(this, AlarmMainActivity::class.java))
                finish()
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.setNotificationButton)!!.setOnClickListener {
            try {
                // WorkManager throws if it is initialized a second time, for example on a second
                // tap, and the empty catch absorbs that so scheduling still proceeds.
                WorkManager.initialize(
                    this,
                    Configuration.Builder()
                        .setMinimumLoggingLevel(android.util.Log.DEBUG)
                        .build()
                )
            } catch (e: Exception) {

            }

            // Same minutes-since-midnight encoding that onCreate reads back, e.g. 23:15 becomes
            // 1395.
            val bestSleepTime = addAlarmTimePicker.currentHour * 60 + addAlarmTimePicker.currentMinute
            val data = Data.Builder()
                .putInt(BEST_SLEEP_TIME_KEY, bestSleepTime)
                .build()
            // The job is held back while the battery is low, so checks can be skipped during that
            // time.
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build()

            val request: PeriodicWorkRequest =
                PeriodicWorkRequest.Builder(
                    BestSleepTimeWorker::class.java,
                    15,
                    TimeUnit.MINUTES
                )
                    // Set the input data for the ListenableWorker
                    .setInputData(data)
                    // Run the work 10 seconds after enqueuing it.
                    .setInitialDelay(10, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build()
            // Enqueueing under a fixed unique name with REPLACE swaps out any earlier schedule, so
            // saving again never leaves two bedtime jobs running.
            WorkManager.getInstance(this)
                .enqueueUniquePeriodicWork(
                    "me.hello.chatbot.alarm.NOTI_BESTSLEEP",
                    ExistingPeriodicWorkPolicy.REPLACE, request
                )

            // Saved after scheduling so the next visit shows this time as the current setting.
            val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            sp.edit().apply {
                putInt(BEST_SLEEP_TIME_KEY, bestSleepTime)
                apply()
            }
            startActivity(Intent(this, AlarmMainActivity::class.java))
            finish()
            Toast.makeText(this, getString(R.string.settings_have_been_applied), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called by the picker on each change, including changes made by the AM/PM click listener.
     */
    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
        this.selectedHour = hourOfDay
        this.selectedMin = minute
    }
}
