/*
 * Drives the alarm home screen under Robolectric. Alarms are created and edited through
 * AlarmDetailsActivity, whose result is handed back to the home screen, and each change is checked
 * against the list and the alarm clocks registered with the shadow AlarmManager. WorkManager is
 * initialized before each test, and the AlarmDatabase singleton is closed and reset after each
 * one, so no test reuses an earlier connection. home and list are set by openHome, which every
 * test calls before using them.
 */
package me.hello.chatbot.alarm

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.os.PowerManager
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import me.hello.chatbot.R
import me.hello.chatbot.alarm.db.AlarmDatabase
import me.hello.chatbot.alarm.permission.HhAllPermissionRequestActivity
import me.hello.chatbot.alarm.tarot.TarotStartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class AlarmListTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var home: AlarmMainActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        // on a device WorkManager's startup provider (manifest) does this
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    @After
    fun closeDatabase() {
        // Closing alone would leave the singleton pointing at a closed database. Clearing the
        // private static instance field by reflection makes the next getInstance build a new one.
        AlarmDatabase.getInstance(app).close()
        AlarmDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun openHome() {
        home = Robolectric.buildActivity(AlarmMainActivity::class.java).setup().get()
        // Runs the work posted during setup so the list is filled before it is read.
        ShadowLooper.idleMainLooper()
        list = home.findViewById(R.id.alarmsRecyclerView)
    }

    /** Runs the editor the home screen started, changed by [change], and hands its result back. */
    private fun saveInEditor(change: AlarmDetailsActivity.() -> Unit) {
        // Takes the editor request the home screen started. After the editor's save, its result
        // intent is delivered back to home with RESULT_OK, as the system would do once the editor
        // finishes.
        val request = shadowOf(home).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(AlarmDetailsActivity::class.java, request.intent).setup().get()
        editor.change()
        editor.findViewById<View>(R.id.saveTextView).performClick()
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    private fun AlarmDetailsActivity.setTime(time: LocalTime) {
        findViewById<TimePicker>(R.id.timePicker).apply { hour = time.hour; minute = time.minute }
    }

    private fun row(position: Int): View {
        // RecyclerView creates view holders only after layout, so measuring and laying it out at
        // 1000x3000 makes the rows reachable by position.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The alarm clocks set for the receiver, as hour:minute of their ring time. */
    private fun scheduled(): List<LocalTime> =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.map {
            // Only alarms whose PendingIntent targets AlarmBroadcastReceiver with the deliver
            // action pass; any other alarm fails the test.
            val intent = shadowOf(it.operation).savedIntent
            assertEquals(AlarmBroadcastReceiver::class.java.name, intent.component!!.className)
            assertEquals("me.hello.chatbot.alarm.DELIVER_ALARM", intent.action)
            // The trigger time is cut to hour and minute so it compares with the times set in the
            // picker.
            val ring = org.threeten.bp.Instant.ofEpochMilli(it.alarmClockInfo!!.triggerTime).atZone(org.threeten.bp.ZoneId.systemDefault())
            LocalTime.of(ring.hour, ring.minute)
        }.sorted()

    @Test
    fun createListSwitchEditAndDeleteAlarms() {
        // All four permissions are granted, so the FAB options open the editor instead of the
        // permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        openHome()
        while (LocalTime.now().second > 40) Thread.sleep(500) // the next-alarm text is read a few seconds on
        // Seconds are dropped to match the picker. For example, at 23:15:30 simple is 01:15 and
        // repeating is 02:15, while at 22:30 repeating wraps to 01:30.
        val now = LocalTime.now().withSecond(0).withNano(0)
        val simple = now.plusHours(2)
        val repeating = now.plusHours(3)

        home.findViewById<View>(R.id.simpleFabOption).performClick()
        saveInEditor { setTime(simple) }
        home.findViewById<View>(R.id.fullFabOption).performClick()
        saveInEditor {
            setTime(repeating)
            findViewById<SwitchCompat>(R.id.repeatSwitch).isChecked = true
            val days = findViewById<LinearLayout>(R.id.repeatDaysLayout)
            // All seven day boxes are checked, so the alarm repeats on every day.
            for (day in 0 until 7) (days.getChildAt(day) as CheckBox).isChecked = true
        }
        assertEquals(2, list.adapter!!.itemCount)
        // Compared in sorted order, because scheduled() sorts and either alarm can come first
        // after a midnight wrap.
        assertEquals(listOf(simple, repeating).sorted(), scheduled())
        // The next alarm is the simple one, exactly two hours on, so the text is built from "2"
        // hours and "0" minutes.
        assertEquals(app.getString(R.string.scheduled_alarm_time, "2", "0"),
            home.findViewById<TextView>(R.id.nextAlarmTextView).text.toString())

        // The list is expected to be ordered by clock time, so after a midnight wrap the simple
        // alarm can be the second row.
        val simpleRow = if (simple.isBefore(repeating)) 0 else 1
        // Switching off must remove only this alarm's clock, and switching back on must register
        // it again.
        row(simpleRow).findViewById<View>(R.id.onOffSwitch).performClick()
        assertEquals(listOf(repeating), scheduled())
        row(simpleRow).findViewById<View>(R.id.onOffSwitch).performClick()
        assertEquals(listOf(simple, repeating).sorted(), scheduled())

        row(simpleRow).performClick()
        // Opening the editor from a row does not happen at once. This polls up to 50 times at 20
        // ms, about one second, idling the main looper each turn.
        for (i in 0 until 50) {
            if (shadowOf(home).peekNextStartedActivityForResult() != null) break
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
        val edited = simple.plusMinutes(30)
        saveInEditor { setTime(edited) }
        // The edit must replace the old clock, not add a third one.
        assertEquals(listOf(edited, repeating).sorted(), scheduled())

        val editedRow = if (edited.isBefore(repeating)) 0 else 1
        // Deleting must remove both the row and its scheduled clock.
        row(editedRow).findViewById<View>(R.id.deleteImageView).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf(repeating), scheduled())
    }

    @Test
    fun tarotOpensFromTheHome() {
        openHome()
        home.findViewById<View>(R.id.tarotTextView).performClick()
        assertEquals(TarotStartActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutPermissionsTheFabOpensThePermissionScreen() {
        // No permissions are granted here, so the FAB must lead to the permission screen.
        openHome()
        home.findViewById<View>(R.id.quickFabOption).performClick()
        assertEquals(HhAllPermissionRequestActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
