/*
 * Checks when ChatbotNotificationListenerService reads a notification aloud through TextToSpeech.
 * setUp clears SharedPref, installs a package under a fresh name labelled "App A", and creates and
 * binds the service. spoken posts a notification titled "Kim" and polls the latest
 * ShadowTextToSpeech instance for its spoken text. Tests switch voice on either through the
 * settings screen behind NotiMainActivity's settings button or directly in SharedPref. They then
 * set app switches, quiet hours or ignored strings and expect silence or "Kim. " followed by the
 * text.
 */
package me.hello.chatbot.allmsg

import android.app.Notification
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.listener.ChatbotNotificationListenerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Calendar

/** Notifications reach the listener service; the settings screens decide what it reads aloud. */
@RunWith(RobolectricTestRunner::class)
class ReadAloudTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pkg = "com.example.a${System.nanoTime()}" // the app table outlives a test
    private lateinit var service: ChatbotNotificationListenerService

    @Before
    fun setUp() {
        // Prefs are emptied so that voice, app switches, quiet hours and ignore strings start from
        // their defaults in every test.
        SharedPref.getPrefs().edit().clear().commit()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "App A" }
        })
        // The service is created and bound here and unbound in tearDown, the way the system
        // attaches a listener.
        service = Robolectric.buildService(ChatbotNotificationListenerService::class.java).create().get()
        service.onBind(Intent())
    }

    @After
    fun tearDown() {
        service.onUnbind(Intent())
    }

    /**
     * About 300 ms of 10 ms sleeps, each followed by a main-looper drain, which gives background
     * work time to post back.
     */
    private fun idle() = repeat(30) { Thread.sleep(10); ShadowLooper.idleMainLooper() }

    /**
     * Posts a notification titled "Kim" with the given text and returns what the engine last
     * spoke, or null if nothing is spoken within about 2 s (200 rounds of 10 ms).
     */
    private fun spoken(text: String): String? {
        // The most recently created TextToSpeech, taken to be the service's; its last text is
        // cleared so an earlier utterance is not mistaken for this one.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.clearLastSpokenText()
        val notification = Notification.Builder(app, "c").setContentTitle("Kim").setContentText(text).build()
        service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0))
        repeat(200) { if (tts.lastSpokenText == null) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        return tts.lastSpokenText
    }

    /**
     * Opens NotiMainActivity and taps its settings button, returning the activity that hosts the
     * settings views.
     */
    private fun settings() = Robolectric.buildActivity(NotiMainActivity::class.java).setup().get().also {
        it.findViewById<View>(R.id.notiSettingButton).performClick()
    }

    @Test
    fun readsOnceVoiceIsTurnedOn() {
        // With prefs cleared, nothing is spoken until voice is turned on.
        assertNull(spoken("hello"))
        val activity = settings()
        val audio = activity.getSystemService(AudioManager::class.java)
        val loudest = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The music stream is set to its maximum before voice is enabled, so the final check can
        // see the service leave it there.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, loudest, 0)
        // Tapping the status row opens a MaterialDialog whose positive button turns voice on.
        activity.findViewById<View>(R.id.statusListLayout).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The spoken text is the title, a period and a space, then the text.
        assertEquals("Kim. hi there", spoken("hi there"))
        assertEquals(loudest, audio.getStreamVolume(AudioManager.STREAM_MUSIC)) // a loud volume is left as it is
    }

    @Test
    fun aFailedUtteranceGivesTheAudioFocusBack() {
        SharedPref.setVoiceEnabled(true)
        // Voice and the audio-focus setting are switched on directly in the prefs.
        SharedPref.getPrefs().edit().putBoolean(app.getString(R.string.key_audio_focus), true).commit()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the engine is ready: the service attaches its progress listener
        val notification = Notification.Builder(app, "c").setContentTitle("Kim").setContentText("hi").build()
        service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0))
        // one main-looper task at a time, so the engine's own progress callbacks stay queued
        repeat(200) { if (tts.lastSpokenText == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).runOneTask() } }
        assertEquals("Kim. hi", tts.lastSpokenText)
        // Exactly one utterance is queued, and its id is reported as failed to the progress
        // listener the service attached.
        tts.utteranceProgressListener.onError(service.ttsQueue.keys.single().toString())
        // The failure must release audio focus through the service's AudioManager.
        assertNotNull(shadowOf(service.audioMan).lastAbandonedAudioFocusRequest)
    }

    @Test
    fun skipsAppsSwitchedOffInTheAppList() {
        SharedPref.setVoiceEnabled(true)
        val activity = settings()
        // The app list loads in the background, so the test drains up to 100 idle rounds until
        // rows exist; it then measures and lays out the list at 1000 × 4000 px so that rows become
        // child views.
        activity.findViewById<View>(R.id.appListLayout).performClick()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.appRecyclerView)
        repeat(100) { if (list.adapter!!.itemCount == 0) idle() }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        // Picks the row whose package text is this test's package; tapping it switches that app
        // off.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.app_package).text == pkg }
        row.performClick()
        idle()
        // Notifications from the switched-off app are then not read.
        assertNull(spoken("hello"))
    }

    @Test
    fun skipsQuietHoursSetOnTheSettingsScreen() {
        SharedPref.setVoiceEnabled(true)
        // The current time in minutes of the day.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        val activity = settings()
        // Quiet hours run from one minute ago to two minutes ahead: start is now + 1439, which
        // equals now − 1 modulo 1440, and end is now + 2; now 600 (10:00) gives 9:59 to 10:02, and
        // now 1439 (23:59) gives 23:58 to 00:01.
        for ((layout, minutes) in listOf(R.id.quietStartLayout to now + 1439, R.id.quietEndLayout to now + 2)) {
            activity.findViewById<View>(layout).performClick()
            ShadowLooper.idleMainLooper()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
                // Minutes modulo 1440 are split into hour and minute for the picker, and its
                // positive button then saves them.
                updateTime(minutes % 1440 / 60, minutes % 60)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            ShadowLooper.idleMainLooper()
        }
        assertNull(spoken("hello"))
    }

    @Test
    fun skipsIgnoredStrings() {
        SharedPref.setVoiceEnabled(true)
        // Ignore strings are separated by newlines; "buy spam now" is skipped even though it holds
        // "spam" in lower case, so matching ignores case, while "hi" matches neither string.
        SharedPref.getPrefs().edit().putString(app.getString(R.string.key_ignore_strings), "ad\nSPAM").commit()
        assertNull(spoken("buy spam now"))
        assertEquals("Kim. hi", spoken("hi"))
    }
}
