/*
 * Runs an alarm from its delivered broadcast through RingAlarmService and RingAlarmActivity to
 * snoozing, dismissal and the dismissal games, all under Robolectric. alarm turns an AlarmEntity
 * set for the current minute into the details Bundle. ring hands that Bundle to
 * AlarmBroadcastReceiver and then builds the service and the ring screen from the intents recorded
 * on the application's shadow. click taps a view and drains the main looper so that posted work
 * has run. The tests judge each outcome by reading shadows: the vibrator, the alarm volume,
 * started services and activities, the service's stop state and the alarm manager's next alarm.
 */
package me.hello.chatbot.alarm

import android.app.AlarmManager
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.io.IOException
import java.util.concurrent.TimeUnit
import me.hello.chatbot.R
import me.hello.chatbot.alarm.db.AlarmEntity
import me.hello.chatbot.alarm.game.CalculatorGameActivity
import me.hello.chatbot.alarm.game.GameFinishActivity
import me.hello.chatbot.alarm.game.RingAlarmActivity
import me.hello.chatbot.alarm.service.RingAlarmService
import me.hello.chatbot.alarm.service.SnoozeAlarmService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class RingAlarmTest {
    /**
     * The Robolectric application; its shadow queues the services and activities started through
     * it, and ring and the tests pop them from there in order.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Cut to the whole minute because the alarm is built for now's hour and minute, and the repeat
     * test compares the next trigger with now plus one day in epoch milliseconds; with now at
     * 07:30:00.000 both sides land on 07:30 tomorrow, while leftover seconds would make them
     * differ.
     */
    private val now = LocalDateTime.now().withSecond(0).withNano(0)

    @Before
    fun setUp() {
        // Gives every media source a 1000 ms duration and no preparation delay, so whatever tone
        // the service sets on its player has media info in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Builds alarm 7 for today at now's hour and minute with the message "Wake up" and the given
     * game code, typing message and tone, and returns its details Bundle; one constructor flag is
     * set from whether repeatDays is given, and the list is then put into the Bundle under the
     * repeat-days key even when it is null.
     */
    private fun alarm(game: String, typingMessage: String = "", repeatDays: ArrayList<Int>? = null,
                      tone: Uri = Uri.parse("alarm/jazz_bar.mp3")): Bundle =
        AlarmEntity(now.hour, now.minute, true, true, 5, 1, 3, repeatDays != null, 2, now.dayOfMonth, now.monthValue,
            now.year, tone, "Wake up", false, game, typingMessage)
            .apply { alarmID = 7 }.getAlarmDetailsInABundle()
            .apply { putIntegerArrayList("me.hello.chatbot.REPEAT_DAYS", repeatDays) }

    /** Delivers the alarm's broadcast, runs the service the receiver starts and opens the ring screen it starts. */
    private fun ring(details: Bundle, snoozeCount: Int = 0): Pair<ServiceController<RingAlarmService>, RingAlarmActivity> {
        // The receiver is called directly with the deliver action; what it starts through the
        // context is only recorded by the shadow, so the next two steps run the service and the
        // screen by hand.
        AlarmBroadcastReceiver().onReceive(app, Intent("me.hello.chatbot.alarm.DELIVER_ALARM")
            .putExtra("me.hello.chatbot.alarm_DETAILS_BUNDLE", details))
        // Pops the service intent the receiver started and adds the snooze count, so ring(details,
        // 1) plays the ring that follows one used snooze.
        val serviceIntent = shadowOf(app).nextStartedService.putExtra(RingAlarmService.SNOOZE_COUNT, snoozeCount)
        // create then startCommand(flags 0, start id 1) runs onStartCommand, after which the tests
        // expect vibration and the alarm volume; the controller is returned so a test can reach
        // the service and destroy it.
        val service = Robolectric.buildService(RingAlarmService::class.java, serviceIntent).create().startCommand(0, 1)
        // The ring screen's intent is popped from the application shadow, and setup() takes that
        // activity through create, start and resume so its views are bound before they are read.
        val screen = Robolectric.buildActivity(RingAlarmActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return service to screen
    }

    /**
     * Taps the view and then drains the main looper, so work the tap posts there has run before
     * the caller asserts.
     */
    private fun click(screen: android.app.Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun deliveredAlarmRingsShowsItsScreenAndSnoozesForItsMinutes() {
        val (service, screen) = ring(alarm("4"))
        // Vibration and the alarm stream at 3 show that the service started ringing with this
        // alarm's settings.
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals(3, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_ALARM))
        assertEquals("Wake up", screen.findViewById<TextView>(R.id.alarmmessageTextView).text.toString())
        // Only the minute part is checked, so the check holds in both 12- and 24-hour formats;
        // with now at 7:05 the text must contain ":05".
        assertTrue(screen.findViewById<TextView>(R.id.alarmTimeTextView2).text.contains(":%02d".format(now.minute)))

        click(screen, R.id.snoozeButton)
        // Snooze ends the ringing by having the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // The service is destroyed by hand, since stopSelf alone does not tear it down under
        // Robolectric; the ring screen is expected to be finishing once the looper has run after
        // that.
        service.destroy()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
        val snoozeIntent = shadowOf(app).nextStartedService
        // Snoozing starts SnoozeAlarmService, which is then run the same way so that it counts
        // down the snooze.
        assertEquals(SnoozeAlarmService::class.java.name, snoozeIntent.component!!.className)
        Robolectric.buildService(SnoozeAlarmService::class.java, snoozeIntent).create().startCommand(0, 1)
        // Advancing the main looper clock by 299 s, one second short of the 5 minutes, must start
        // nothing; the next second reaches 300 s and the ring service is started again.
        ShadowLooper.idleMainLooper(5 * 60 - 1, TimeUnit.SECONDS)
        assertNull(shadowOf(app).peekNextStartedService())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val ringAgain = shadowOf(app).nextStartedService
        assertEquals(RingAlarmService::class.java.name, ringAgain.component!!.className)
        // The re-ring carries snooze count 1, which the final check feeds back into ring to see
        // the snooze button hidden.
        assertEquals(1, ringAgain.getIntExtra(RingAlarmService.SNOOZE_COUNT, 0))
        // the one snooze this alarm allows is used up
        assertEquals(View.GONE, ring(alarm("4"), 1).second.findViewById<View>(R.id.snoozeButtonLayout).visibility)
    }

    @Test
    fun alarmWhoseToneCannotBeOpenedStillRings() {
        // A media-store Uri that the shadow player is told to reject with an IOException when it
        // is set as a data source.
        val gone = Uri.parse("content://media/external/audio/media/404")
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), IOException("deleted"))
        // as on a device, a player cannot be started without its tone
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT }
        // The alarm must still vibrate and show its message after the tone fails; under ASSERT,
        // any player call made in an invalid state would have thrown and broken this.
        val (_, screen) = ring(alarm("4", tone = gone))
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals("Wake up", screen.findViewById<TextView>(R.id.alarmmessageTextView).text.toString())
    }

    @Test
    fun cancelButtonDismissesAndARepeatingAlarmIsSetForItsNextDay() {
        // With all seven days listed, the next occurrence is tomorrow at the same minute,
        // whichever numbering the days use.
        val (service, screen) = ring(alarm("4", repeatDays = arrayListOf(1, 2, 3, 4, 5, 6, 7)))
        // Cancel stops the service and opens GameFinishActivity instead of snoozing.
        click(screen, R.id.cancelButtonTextView)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(GameFinishActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The alarm manager's shadow must hold a scheduled alarm; its trigger is compared in epoch
        // milliseconds in the system time zone, so 07:30 today must become 07:30 tomorrow.
        val next = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(now.plusDays(1).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), next.triggerAtTime)
    }

    @Test
    fun typedMessageDismissesOnlyWhenItMatches() {
        // Game "6" with the typing message "good morning" keeps the alarm ringing until that
        // message is confirmed.
        val (service, screen) = ring(alarm("6", "good morning"))
        val typed = screen.findViewById<EditText>(R.id.typingEditTextView)
        // A wrong text that is confirmed leaves the service running; only the matching message
        // stops it.
        typed.setText("good evening")
        click(screen, R.id.typingConfirmButton)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        typed.setText("good morning")
        click(screen, R.id.typingConfirmButton)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun calculatorGameDismissesOnlyOnTheRightAnswer() {
        // With game "2", the ring screen's game button opens CalculatorGameActivity; that activity
        // is started from the screen itself, so it is popped from the screen's shadow.
        val (service, screen) = ring(alarm("2"))
        click(screen, R.id.gameTextView)
        val game = Robolectric.buildActivity(CalculatorGameActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // Reads the question as integers joined by " + ", sums them and types the sum plus the
        // offset; "12 + 7" gives 19, so answer(1) types 20 and answer(0) types 19.
        fun answer(offset: Int) {
            val sum = game.findViewById<TextView>(R.id.gameQuestionTextView).text.split(" + ").sumOf { it.toInt() }
            game.findViewById<EditText>(R.id.gameAnswerEditText).setText((sum + offset).toString())
            click(game, R.id.gameConfirmButton)
        }
        answer(1)
        // A wrong answer leaves the alarm ringing.
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        answer(0)
        // The right answer closes the game screen and stops the ring service.
        assertTrue(game.isFinishing)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
