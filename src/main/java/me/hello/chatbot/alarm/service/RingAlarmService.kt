package me.hello.chatbot.alarm.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlin.math.sqrt
import me.hello.chatbot.R
import me.hello.chatbot.alarm.AlarmBroadcastReceiver
import me.hello.chatbot.alarm.ConstantsAndStatics
import me.hello.chatbot.alarm.db.AlarmDatabase
import me.hello.chatbot.alarm.game.GameFinishActivity
import me.hello.chatbot.alarm.game.RingAlarmActivity
import me.hello.chatbot.alarm.others.Constants
import me.hello.chatbot.alarm.util.RingAlarmManager
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Rings an alarm delivered by AlarmBroadcastReceiver and opens its ring screen. The screen's snooze
 * hands the alarm to SnoozeAlarmService; its dismissal (or ten shakes for the shake game) sets a
 * repeating alarm for its next day and switches any other alarm off.
 */
class RingAlarmService : Service(), SensorEventListener {
    private lateinit var alarmDetails: Bundle
    private var ringAlarmManager: RingAlarmManager? = null
    private var snoozeCount = 0
    private var shakeCount = 0

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "me.hello.chatbot.alarm.SNOOZE_ALARM" -> snoozeAlarm()
                "me.hello.chatbot.alarm.CANCEL_ALARM" -> dismissAlarm()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val details = intent?.getBundleExtra(DETAILS_BUNDLE)
        // An alarm that arrives while another rings is left out; the ringing one goes on.
        if (ringAlarmManager != null || details == null) {
            if (ringAlarmManager == null) stopSelf()
            return START_NOT_STICKY
        }
        alarmDetails = details
        snoozeCount = intent.getIntExtra(SNOOZE_COUNT, 0)
        val canSnooze = details.getBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON") &&
                snoozeCount < details.getInt("me.hello.chatbot.alarm.SNOOZE_FREQUENCY")
        val ringScreenDetails = Bundle(details).apply { putBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON", canSnooze) }
        saveDataToSharedPreferences(this, ringScreenDetails)
        isThisServiceRunning = true

        val ringScreen = RingAlarmActivity.getIntent(this, ringScreenDetails)
        val contentIntent = PendingIntent.getActivity(this, 0, ringScreen, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Constants.createNotificationChannel(this)
        startForeground(Constants.NOTIFICATION_ID_ALARM_SERVICE,
            NotificationCompat.Builder(this, Constants.NOTIFICATION_SERVICE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.alarm))
                .setContentText(details.getString("me.hello.chatbot.alarm_MESSAGE") ?: getString(R.string.alarmMessage))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setFullScreenIntent(contentIntent, true)
                .build())

        ContextCompat.registerReceiver(this, receiver, IntentFilter().apply {
            addAction("me.hello.chatbot.alarm.SNOOZE_ALARM")
            addAction("me.hello.chatbot.alarm.CANCEL_ALARM")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)

        ringAlarmManager = RingAlarmManager(this, { if (canSnooze) snoozeAlarm() else dismissAlarm() }, {}).apply {
            requestFocus()
            ringAlarm(
                details.getInt("me.hello.chatbot.alarm_TYPE"), details.getInt("me.hello.chatbot.alarm_VOLUME"),
                details.getParcelable("me.hello.chatbot.alarm_TONE_URI") as Uri? ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                details.getString("me.hello.chatbot.alarm_MESSAGE") ?: ""
            )
            initialiseShakeSensor(details.getString("me.hello.chatbot.alarm_GAME", "0") == "0", this@RingAlarmService)
        }
        startActivity(ringScreen)
        return START_NOT_STICKY
    }

    private fun snoozeAlarm() {
        ContextCompat.startForegroundService(this, Intent(this, SnoozeAlarmService::class.java)
            .putExtra(DETAILS_BUNDLE, alarmDetails).putExtra(SNOOZE_COUNT, snoozeCount + 1))
        stopSelf()
    }

    private fun dismissAlarm() {
        val hour = alarmDetails.getInt("me.hello.chatbot.alarm_HOUR")
        val minutes = alarmDetails.getInt("me.hello.chatbot.alarm_MINUTES")
        if (alarmDetails.getBoolean("me.hello.chatbot.alarm.IS_REPEAT_ON")) {
            ConstantsAndStatics.setExactAlarm(this, alarmDetails, ConstantsAndStatics.getAlarmDateTime(LocalDate.now(),
                LocalTime.of(hour, minutes), true, alarmDetails.getIntegerArrayList("me.hello.chatbot.REPEAT_DAYS")))
        } else {
            AlarmDatabase.getInstance(this).alarmDAO().toggleAlarm(hour, minutes, 0)
            // the periodic rescheduling may have set it again meanwhile
            PendingIntent.getBroadcast(this, alarmDetails.getInt("me.hello.chatbot.alarm.OLD_ALARM_ID"),
                Intent(applicationContext, AlarmBroadcastReceiver::class.java).setAction("me.hello.chatbot.alarm.DELIVER_ALARM"),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )?.let { (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it) }
        }
        stopSelf()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        if (sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH < 2.5f) return
        ringAlarmManager?.shakeVibration()
        if (++shakeCount < 10) return
        GameFinishActivity.startActivity(this)
        dismissAlarm()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onDestroy() {
        ringAlarmManager?.let {
            it.unregisterListener(this)
            it.abandonFocus()
            it.onDestroy()
            unregisterReceiver(receiver)
            sendBroadcast(Intent("me.hello.chatbot.alarm.DESTROY_RING_ALARM_ACTIVITY").setPackage(packageName))
        }
        isThisServiceRunning = false
        super.onDestroy()
    }

    companion object {
        const val DETAILS_BUNDLE = "me.hello.chatbot.alarm_DETAILS_BUNDLE"
        /** How often the alarm has been snoozed so far. */
        const val SNOOZE_COUNT = "me.hello.chatbot.alarm.SNOOZE_COUNT"
        private const val PREFS_FILE = "me.hello.chatbot.alarm.RING_ALARM_SERVICE"

        var isThisServiceRunning = false

        /** Keeps the ringing alarm's int, boolean and string values (what the ring screen reads). */
        private fun saveDataToSharedPreferences(context: Context, details: Bundle) {
            val editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().clear()
            for (key in details.keySet()) {
                @Suppress("DEPRECATION")
                when (val value = details.get(key)) {
                    is Int -> editor.putInt(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is String -> editor.putString(key, value)
                }
            }
            editor.apply()
        }

        fun retrieveDataFromSharedPreferencesAsBundle(context: Context): Bundle = Bundle().apply {
            for ((key, value) in context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).all) {
                when (value) {
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                }
            }
        }
    }
}
