/*
 * Runs as periodic background work that posts a "time to sleep" notification when the current time
 * is close to the saved sleep time. The time arrives as minutes since midnight in the work's input
 * data, set by BestSleepAlarmNotificationActivity under BEST_SLEEP_TIME_KEY. doWork compares it
 * with the clock, showNotification builds the notification, and getPendingIntent supplies the tap
 * action.
 */
package me.hello.chatbot.alarm.bestsleeptime

import android.Manifest
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.util.Calendar

import me.hello.chatbot.R
import me.hello.chatbot.alarm.AlarmMainActivity
import me.hello.chatbot.alarm.others.Constants

const val APP_OPEN_COUNT = "app_open_count"
/**
 * Key shared by the worker's input data and the activity's default preferences.
 */
const val BEST_SLEEP_TIME_KEY = "best_sleep_time"
class BestSleepTimeWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        /**
         * Reusing one id means each new post replaces the previous bedtime notification instead of
         * stacking.
         */
        private const val NOTIFICATION_ID = 155
    }

    override fun doWork(): Result {
        val calendar = Calendar.getInstance()
        val bestSleepTimeValue = inputData.getInt(BEST_SLEEP_TIME_KEY, 1321)
        val currentTimeValue = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]

        // Strict window of under 10 minutes either side, e.g. a saved 1350 (22:30) matches from
        // 22:21 through 22:39.
        if (bestSleepTimeValue - 10 < currentTimeValue && currentTimeValue < bestSleepTimeValue + 10) {
            showNotification()
        }
        // Success is returned whether or not anything was posted, so the periodic schedule keeps
        // running.
        return Result.success()
    }

    /**
     * Tapping opens AlarmMainActivity in a fresh task, with its declared parent activities placed
     * beneath it.
     */
    private fun getPendingIntent(): PendingIntent? {
        val resultIntent = Intent(context, AlarmMainActivity::class.java)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Create the TaskStackBuilder and add the intent, which inflates the back stack
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        return stackBuilder.getPendingIntent(
            Constants.NOTIFICATION_ID_BEST_TIME,
            PendingIntent.FLAG_MUTABLE
        )
    }

    private fun showNotification() {
        val builder = NotificationCompat.Builder(applicationContext, Constants.NOTIFICATION_SERVICE_CHANNEL_ID)
        builder.setContentTitle(context.getString(R.string.best_sleep_time_notification))
            .setContentText(context.getString(R.string.it_s_time_to_sleep))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(getPendingIntent())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // Without the notification permission granted, nothing is posted and the built
        // notification is discarded.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        Log.e("test", "where 1?")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Constants.createNotificationChannel(context).notify(NOTIFICATION_ID, builder.build())
        } else {
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }
}
