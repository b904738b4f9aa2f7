/*
 * Robolectric tests of the alarm module's side features, each driving real activities or workers
 * against shadowed system services. They cover the bedtime screen and its reminder worker, the
 * permission walkthrough, drawing and keeping tarot cards behind a premium gate, image lookup by
 * display name, and gift codes. runWorker builds a BestSleepTimeWorker directly and calls doWork
 * on the test thread, so no WorkManager scheduling is involved. SharedPref values can outlive a
 * test, which is why the history test clears them.
 */
package me.hello.chatbot.alarm

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.TimePicker
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.Calendar
import java.util.UUID
import me.hello.chatbot.R
import me.hello.chatbot.alarm.bestsleeptime.BEST_SLEEP_TIME_KEY
import me.hello.chatbot.alarm.bestsleeptime.BestSleepAlarmNotificationActivity
import me.hello.chatbot.alarm.bestsleeptime.BestSleepTimeWorker
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.alarm.data.TarotCard
import me.hello.chatbot.alarm.data.loadTarotData
import me.hello.chatbot.alarm.permission.HhAllPermissionRequestActivity
import me.hello.chatbot.alarm.permission.HhPermissionFragment
import me.hello.chatbot.alarm.tarot.TarotDetailActivity
import me.hello.chatbot.alarm.tarot.TarotHistoryActivity
import me.hello.chatbot.alarm.tarot.TarotStartActivity
import me.hello.chatbot.alarm.util.PermissionUtils
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.alarm.util.getUriFromPath as getUriFromPathUtil
import me.hello.chatbot.billing.BillingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class AlarmExtrasTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runnable::run as both the background and the task executor makes any work the worker hands
     * off run inline. The two trailing lambdas are the progress and foreground updaters, and both
     * return null. The only input is BEST_SLEEP_TIME_KEY, the bedtime in minutes after midnight,
     * as the first test computes it.
     */
    private fun runWorker(bestSleepTime: Int) = BestSleepTimeWorker(app, WorkerParameters(
        UUID.randomUUID(), Data.Builder().putInt(BEST_SLEEP_TIME_KEY, bestSleepTime).build(), emptyList(),
        WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, WorkManagerTaskExecutor(Runnable::run),
        WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> null }, { _, _, _ -> null }
    )).doWork()

    @Test
    fun bedtimeIsSavedAndTheReminderComesOnlyNearIt() {
        val screen = Robolectric.buildActivity(BestSleepAlarmNotificationActivity::class.java).setup().get()
        // 22:05 is chosen so the saved value is 22*60+5 = 1325 minutes and the reopened screen can
        // show it as PM 10:05.
        screen.findViewById<TimePicker>(R.id.addAlarmTimePicker).apply { hour = 22; minute = 5 }
        screen.findViewById<View>(R.id.setNotificationButton).performClick()
        assertEquals(22 * 60 + 5, PreferenceManager.getDefaultSharedPreferences(app).getInt("best_sleep_time", 0))
        // One click is expected to leave exactly one work item under this unique name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("me.hello.chatbot.alarm.NOTI_BESTSLEEP").get().size)
        // A freshly built activity reads the saved minutes back, which shows the value is
        // persisted and not just held by the first screen.
        val reopened = Robolectric.buildActivity(BestSleepAlarmNotificationActivity::class.java).setup().get()
        assertTrue(reopened.findViewById<TextView>(R.id.bestSleepTimeTextView).text.endsWith("PM 10:05"))

        // Granted first, so the empty count below comes from the time check and not from a missing
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Current time as minutes after midnight; for example, 23:30 gives 23*60+30 = 1410.
        val now = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A bedtime an hour ahead, wrapped past midnight: at 1410 this is (1410+60)%1440 = 30,
        // that is 00:30. The worker is expected to post nothing that far from bedtime.
        runWorker((now + 60) % 1440)
        assertEquals(0, notifications.allNotifications.size)
        // A bedtime equal to now must post one notification. single() also fails if the earlier
        // run had posted one.
        runWorker(now)
        // "android.title" is the key under which a notification keeps its title in extras.
        assertEquals(app.getString(R.string.best_sleep_time_notification),
            notifications.allNotifications.single().extras.getString("android.title"))
    }

    @Test
    fun permissionScreenStepsThroughTheMissingPermissions() {
        // enumList carries the permissions to walk through. The steps below expect battery
        // optimization, notifications, exact alarms and overlay in that order, after which the
        // screen finishes and opens the bedtime screen.
        val controller = Robolectric.buildActivity(HhAllPermissionRequestActivity::class.java,
            android.content.Intent(app, HhAllPermissionRequestActivity::class.java)
                .putExtra("enumList", PermissionUtils.getAlarmPermissions())).setup()
        val screen = controller.get()
        // Each step checks the description shown, clicks the button, and checks the settings
        // intent it started when one is expected. It then grants the permission as the system
        // would and pauses and resumes the activity, since the resume is where the screen is
        // expected to notice the grant and move on.
        fun step(desc: Int, action: String?, grant: () -> Unit) {
            // Runs posted UI work so the description reflects the current step before it is read.
            ShadowLooper.idleMainLooper()
            assertEquals(app.getString(desc), screen.findViewById<TextView>(R.id.descTextView).text.toString())
            screen.findViewById<View>(R.id.permissionButton).performClick()
            if (action != null) assertEquals(action, shadowOf(screen).nextStartedActivity.action)
            grant()
            controller.pause().resume()
        }
        step(R.string.request_ignore_battery_optimizations_desc, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        }
        // No settings intent here, because notifications are a runtime permission asked for
        // through the request dialog.
        step(R.string.post_notifications_desc, null) {
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
            val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
            // Three denials in a row are expected to make the screen stop asking and open the
            // app's details settings instead.
            repeat(3) { screen.onRequestPermissionsResult(HhPermissionFragment.PERMISSION_REQUEST_CODE, arrayOf(Manifest.permission.POST_NOTIFICATIONS), denied) }
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // The GRANTED result is delivered after the shadow grant so both the result and the
            // permission check agree.
            screen.onRequestPermissionsResult(HhPermissionFragment.PERMISSION_REQUEST_CODE, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        step(R.string.request_exact_alarm_perm, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM) {
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
        }
        step(R.string.manage_overlay_permission_desc, Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
            ShadowSettings.setCanDrawOverlays(true)
        }
        // Once no permission is missing, the screen finishes itself and starts the bedtime screen.
        assertTrue(screen.isFinishing)
        assertEquals(BestSleepAlarmNotificationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun tarotCardIsDrawnShownAndKeptAndTheFourthOpenNeedsPremium() {
        val start = Robolectric.buildActivity(TarotStartActivity::class.java).setup().get()
        // Flipping the card is what reveals the button row checked next.
        start.findViewById<View>(R.id.majorCardFlipView).performClick()
        assertEquals(View.VISIBLE, start.findViewById<View>(R.id.tarotButtonView).visibility)
        start.findViewById<View>(R.id.showDetailCardView).performClick()
        val detailIntent = shadowOf(start).nextStartedActivity
        // The tarotItem extra carries the drawn card's name, which the detail screen must show as
        // its title.
        val name = detailIntent.getStringExtra("tarotItem")!!
        val detail = Robolectric.buildActivity(TarotDetailActivity::class.java, detailIntent).setup().get()
        assertEquals(name, detail.findViewById<TextView>(R.id.nameTextView).text.toString())
        // The lights text is expected to be a numbered list starting at 1.
        assertTrue(detail.findViewById<TextView>(R.id.lightsTextView).text.startsWith("1. "))

        val history = Robolectric.buildActivity(TarotHistoryActivity::class.java).setup().get()
        // The card opened above must already be in the history grid.
        assertEquals(1, history.findViewById<GridView>(R.id.gridview_history).adapter.count)

        // Two more counted opens plus the one above make three, so the click below is the fourth
        // and must go to BillingActivity.
        repeat(2) { SharedPref.addTarotOpenCount() }
        start.findViewById<View>(R.id.showDetailCardView).performClick()
        assertEquals(BillingActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        // Setting premium lifts the gate, so the same click opens the detail screen again.
        BillingPrefs(app).premium = 1
        start.findViewById<View>(R.id.showDetailCardView).performClick()
        assertEquals(TarotDetailActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyKeepsTheDateOfEachDrawOfTheSameCard() {
        // The same card is saved under two dates. History must keep both entries, newest first,
        // instead of merging them by name.
        val name = loadTarotData(app)!!.cards.first().name
        SharedPref.saveTarot("20260101", name)
        SharedPref.saveTarot("20260102", name)
        val history = Robolectric.buildActivity(TarotHistoryActivity::class.java).setup().get()
        val cards = history.findViewById<GridView>(R.id.gridview_history).adapter
        // Cleared before asserting, so the cleanup still happens when the assertion below fails.
        SharedPref.getPrefs().edit().clear().commit() // the prefs outlive the test
        assertEquals(listOf("20260102", "20260101"), (0 until cards.count).map { (cards.getItem(it) as TarotCard).date })
    }

    @Test
    fun imageIsFoundByItsDisplayNameOrNotAtAll() {
        // The provider registered for MediaStore's authority answers only a query whose single
        // selection argument is a.jpg. It returns one row with _ID 42 and "a" in every other
        // column, and an empty cursor for any other name.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(projection).apply {
                    if (args?.single() == "a.jpg") addRow(projection!!.map { if (it == MediaStore.MediaColumns._ID) 42 else "a" })
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        // Both lookups must build the content URI from the row's _ID, appending 42 to the external
        // images URI.
        val image = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/42")
        // The getUriFromPath in this package and the one in util are held to the same answers.
        assertEquals(image, getUriFromPath("a.jpg", app))
        assertEquals(image, getUriFromPathUtil("a.jpg", app))
        // An empty cursor must give null, not an exception.
        assertNull(getUriFromPath("b.jpg", app))
        assertNull(getUriFromPathUtil("b.jpg", app))
    }

    @Test
    fun giftCodeThatDoesNotDecryptGivesNoPremium() {
        // A code that fails to decrypt must leave isPremium false, and must not throw.
        SharedPref.saveGiftCode("not a code")
        assertFalse(BillingPrefs(app).isPremium)
    }
}
