/*
 * Shows the alarm ringing screen over the lock screen and picks a way to dismiss it from the
 * launching intent's extras: a shake prompt, a fixed or wandering cancel button, a typing
 * challenge, a video with a typing check, or a button that hands off to a separate game activity.
 * The cancel button, snooze button and typing confirm all go through sleepAlarm, which broadcasts
 * a snooze or cancel action and, on cancel, opens GameFinishActivity. A receiver registered at the
 * end of onCreate lets other components close this screen, and onDestroy undoes that registration,
 * stops the button movement and releases the player view.
 */
package me.hello.chatbot.alarm.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlin.random.Random

import me.hello.chatbot.R
import me.hello.chatbot.alarm.toSafeInt
import me.hello.chatbot.alarm.toSafeLong

import org.threeten.bp.LocalTime

class RingAlarmActivity : AppCompatActivity() {
    /**
     * Finishes this screen only for the destroy action. It is registered at the end of onCreate
     * and unregistered in onDestroy, so it is active only while the activity exists.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("test", "onReceive  : " + intent.action);
            if (intent.action == "me.hello.chatbot.alarm.DESTROY_RING_ALARM_ACTIVITY") finish()
        }
    }

    lateinit var cancelButtonTextView: TextView
    /**
     * Set to true by sleepAlarm after a cancel. In a real alarm it stops a second cancel broadcast
     * from being sent.
     */
    var isAlarmDismissed = false
    /**
     * Read from the "isTest" extra. In test mode, back press dismisses the alarm, and sleepAlarm
     * ignores the dismissed guard.
     */
    var isTest = false

    var selectedGameLevel = ""
    var selectedGame = "0"
    /**
     * Holds the text the user must type in modes 6 and 7. In mode 7 it is also passed to the
     * player as the video id.
     */
    var typingMessage = ""

    private lateinit var youTubePlayerView: YouTubePlayerView
    private lateinit var youtubeCardView: CardView
    /**
     * Stays null until the player's onReady callback stores it.
     */
    private var youTubePlayer: YouTubePlayer? = null

    /**
     * Bound to the main looper, so the runnable's layout changes run on the UI thread.
     */
    private val randomPositionHandler = Handler(Looper.getMainLooper())

    // Moves the cancel button to a random position at random intervals.
    var randomRunnable = object : Runnable {
        // Places the cancel button at a random gravity, then reposts itself after a delay.
        // nextInt(200, 701) excludes its upper bound, so the delay is 200 to 700 ms. Only mode 5
        // starts this loop, and onDestroy removes it.
        override fun run() {
            val gravity = getRandomGravity()
            val layoutParams = cancelButtonTextView.layoutParams
            if (layoutParams is FrameLayout.LayoutParams) {
                layoutParams.gravity = gravity
            }
            // Assigning layoutParams back to the view makes it lay out again, so the new gravity
            // takes effect.
            cancelButtonTextView.layoutParams = layoutParams as? FrameLayout.LayoutParams
            randomPositionHandler.postDelayed(this, Random.nextInt(200, 701).toSafeLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate, so the screen wakes and shows over the
        // keyguard. From O_MR1 on, the activity setters below do the same job.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ringalarm)

        val timeTextView = findViewById<TextView>(R.id.alarmTimeTextView2)
        val messageTextView = findViewById<TextView>(R.id.alarmmessageTextView)
        val snoozeButtonLayout = findViewById<LinearLayout>(R.id.snoozeButtonLayout)
        val snoozeButton = findViewById<Button>(R.id.snoozeButton)

        cancelButtonTextView = findViewById(R.id.cancelButtonTextView)
        val cancelButtonLayout = findViewById<LinearLayout>(R.id.cancelButtonLayout)

        val gameTextView = findViewById<TextView>(R.id.gameTextView)
        val gameStartLayout = findViewById<LinearLayout>(R.id.gameStartLayout)
        val shakeLayout = findViewById<LinearLayout>(R.id.shakeLayout)
        val typingLayout = findViewById<LinearLayout>(R.id.typingLayout)
        val guidTextView = findViewById<TextView>(R.id.guidTextView)
        val typingEditTextView = findViewById<EditText>(R.id.typingEditTextView)
        val typingConfirmButton = findViewById<TextView>(R.id.typingConfirmButton)

        youTubePlayerView = findViewById(R.id.youtube_player_view)
        youtubeCardView = findViewById(R.id.youtubeCardView)

        isTest = intent.getBooleanExtra("isTest", false)
        selectedGameLevel = intent.getStringExtra("gameInfo") ?: "1"
        selectedGame = intent.getStringExtra("me.hello.chatbot.alarm_GAME") ?: "0"
        typingMessage = intent.getStringExtra("me.hello.chatbot.alarm_GAME_TYPING_MESSAGE") ?: ""

        Log.e("test", "selectedGameLevel : " + selectedGameLevel)
        Log.e("test", "selectedGame : " + selectedGame)
        Log.e("test", "typingMessage : " + typingMessage)

        resources.getStringArray(R.array.alarmGameEntries)

        // Maps the game choice to a mode. 0 is shake, 4 is a fixed cancel button, 5 is a wandering
        // cancel button, 6 is typing and 7 is video plus typing. Any other value shows the button
        // that launches a separate game.
        val selectedGameIndex = selectedGame.toSafeInt()

        when (selectedGameIndex) {
            0 -> {
                cancelButtonLayout.visibility = View.GONE
                gameStartLayout.visibility = View.GONE
                shakeLayout.visibility = View.VISIBLE
                typingLayout.visibility = View.GONE
            }
            4 -> {
                cancelButtonTextView.visibility = View.VISIBLE
                gameStartLayout.visibility = View.GONE
                shakeLayout.visibility = View.GONE
                typingLayout.visibility = View.GONE
            }
            5 -> {
                randomPositionHandler.postDelayed(randomRunnable, Random.nextInt(200, 701).toSafeLong())
                cancelButtonTextView.visibility = View.VISIBLE
                gameStartLayout.visibility = View.GONE
                shakeLayout.visibility = View.GONE
                typingLayout.visibility = View.GONE
            }
            6 -> {
                cancelButtonLayout.visibility = View.GONE
                gameStartLayout.visibility = View.GONE
                shakeLayout.visibility = View.GONE
                typingLayout.visibility = View.VISIBLE

                guidTextView.text = typingMessage
                typingEditTextView.hint = typingMessage
                typingConfirmButton.setOnClickListener {
                    // Both sides are trimmed and then compared exactly, with case counted. So "
                    // wake up " matches "wake up", but "Wake up" does not.
                    if (typingEditTextView.text.toString().trim() == typingMessage.trim()) {
                        Log.e("test", "sleep!!")
                        sleepAlarm(false)
                    }
                }
                intent.extras
            }
            7 -> {
                cancelButtonLayout.visibility = View.VISIBLE
                gameStartLayout.visibility = View.GONE
                shakeLayout.visibility = View.GONE
                typingLayout.visibility = View.GONE
                youtubeCardView.visibility = View.VISIBLE

                guidTextView.text = typingMessage
                // Mode 7 plays audio through the player, so a muted music stream is raised first.
                setVolumeTo50PercentIfMuted(this)

                typingEditTextView.hint = typingMessage
                typingConfirmButton.setOnClickListener {
                    if (typingEditTextView.text.toString().trim() == typingMessage.trim()) {
                        Log.e("test", "sleep!!")
                        sleepAlarm(false)
                    }
                }

                val options = IFramePlayerOptions.Builder()
                    .controls(1)
                    .build()

                // Automatic initialization is turned off so the view can be initialized below with
                // the custom options.
                youTubePlayerView.enableAutomaticInitialization = false

                youTubePlayerView.initialize(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        this@RingAlarmActivity.youTubePlayer = youTubePlayer;
                        youTubePlayer.setVolume(80);
                        val videoId = typingMessage;
                        youTubePlayer.loadVideo(videoId, 0f)
                    }
                }, options)

                // Adding the view as a lifecycle observer lets it follow the activity's lifecycle
                // events.
                lifecycle.addObserver(youTubePlayerView)
            }
            else -> {
                cancelButtonTextView.visibility = View.GONE
                gameStartLayout.visibility = View.VISIBLE
                shakeLayout.visibility = View.GONE
                typingLayout.visibility = View.GONE
            }
        }

        // Starts the game activity that matches modes 1 to 3. Any other index falls back to a new
        // RingAlarmActivity. This screen finishes right after, so the game replaces it.
        gameTextView.setOnClickListener { view ->
            val nextIntent = Intent(
                view.context, when (selectedGameIndex) {
                    1 -> MemoryGameActivity::class.java
                    2 -> CalculatorGameActivity::class.java
                    3 -> RockPaperScissorsGameActivity::class.java
                    else -> RingAlarmActivity::class.java
                }
            ).apply {
                putExtra("gameInfo", selectedGameLevel)
                putExtra("isTest", isTest)
                putExtra("selectedGame", selectedGame)
            }
            startActivity(nextIntent)
            finish()
        }

        val currentTime = LocalTime.now()
        // Converts the current time to 12-hour form when the device does not use 24-hour time.
        // Hour 0 becomes 12 AM, 12 stays 12 PM, and 15 becomes 3 PM.
        timeTextView.text = if (DateFormat.is24HourFormat(this)) {
            resources.getString(R.string.time_24hour, currentTime.hour, currentTime.minute)
        } else {
            val amOrPm = if (currentTime.hour < 12) "AM" else "PM"
            val hour = when (currentTime.hour) {
                in 1..12 -> currentTime.hour
                in 13..23 -> currentTime.hour - 12
                else -> currentTime.hour + 12
            }
            resources.getString(R.string.time_12hour, hour, currentTime.minute, amOrPm)
        }

        // The smaller text size applies only to a custom message on a small screen; otherwise the
        // default message string is shown. The snooze button is shown only when the snooze extra
        // is true. A missing key reads as false.
        if (intent.extras != null) {
            val message = intent.extras!!.getString("me.hello.chatbot.alarm_MESSAGE", null)
            if (message != null) {
                val screenSize =
                    resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                }
            }
            messageTextView.text = message ?: getString(R.string.alarmMessage)
            val isSnoozeOn = intent.extras!!.getBoolean("me.hello.chatbot.alarm.IS_SNOOZE_ON")
            snoozeButtonLayout.visibility = if (isSnoozeOn) View.VISIBLE else View.GONE
        }

        snoozeButton.setOnClickListener { sleepAlarm(true) }
        cancelButtonTextView.setOnClickListener { sleepAlarm(false) }

        val filter = IntentFilter().apply {
            addAction("me.hello.chatbot.alarm.DESTROY_RING_ALARM_ACTIVITY")
        }
        registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Changes the volume only when the music stream is at 0. It sets half of the maximum,
     * truncated: a maximum of 15 gives 7. FLAG_SHOW_UI shows the system volume panel.
     */
    private fun setVolumeTo50PercentIfMuted(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        if (currentVolume == 0) {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (maxVolume * 0.5).toInt(),
                AudioManager.FLAG_SHOW_UI
            )
        }
    }

    /**
     * Picks one of nine gravity combinations (start, center or end, each with top, center or
     * bottom) with equal chance.
     */
    private fun getRandomGravity(): Int {
        val gravities = arrayOf(
            Gravity.START or Gravity.BOTTOM,
            Gravity.START or Gravity.TOP,
            Gravity.START or Gravity.CENTER_VERTICAL,
            Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,
            Gravity.CENTER_HORIZONTAL or Gravity.TOP,
            Gravity.CENTER,
            Gravity.END or Gravity.BOTTOM,
            Gravity.END or Gravity.TOP,
            Gravity.END or Gravity.CENTER_VERTICAL
        )
        return gravities[Random.nextInt(gravities.size)]
    }

    /**
     * Does not call super, so in a real alarm back press does nothing and the screen stays up. In
     * test mode it dismisses the alarm.
     */
    override fun onBackPressed() {
        if (isTest) {
            Log.e("test", "onBackPressed : " + isTest);
            sleepAlarm(false)
        }
    }

    /**
     * Stops the button movement loop before the receiver and player view are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e("test", "onDestroy ");
        randomPositionHandler.removeCallbacks(randomRunnable)
        unregisterReceiver(broadcastReceiver)
        youTubePlayerView.release()
    }

    /**
     * In test mode, every call sends the cancel broadcast and opens GameFinishActivity. In a real
     * alarm, dismissal is guarded by isAlarmDismissed, so cancel is sent at most once. Snooze has
     * no such guard and can fire on every tap.
     */
    private fun sleepAlarm(isSnooze: Boolean) {
        if (isTest) {
            val cancelAlarmIntent = Intent("me.hello.chatbot.alarm.CANCEL_ALARM")
            Toast.makeText(
                this,
                R.string.it_s_pleasant_wake_up,
                Toast.LENGTH_SHORT
            ).show()
            GameFinishActivity.startActivity(this)
            sendBroadcast(cancelAlarmIntent)
            isAlarmDismissed = true
        } else {
            if (isSnooze) {
                val snoozeIntent = Intent("me.hello.chatbot.alarm.SNOOZE_ALARM")
                Toast.makeText(this, getString(R.string.alarm_snoozed_text), Toast.LENGTH_SHORT)
                    .show()
                // Snooze only broadcasts and shows a toast. It does not set isAlarmDismissed or
                // finish this screen.
                sendBroadcast(snoozeIntent)
            } else if (!isAlarmDismissed) {
                Toast.makeText(this, R.string.it_s_pleasant_wake_up, Toast.LENGTH_SHORT)
                    .show()
                val cancelAlarmIntent = Intent("me.hello.chatbot.alarm.CANCEL_ALARM")
                GameFinishActivity.startActivity(this)
                sendBroadcast(cancelAlarmIntent)
                isAlarmDismissed = true
            }
        }
    }

    companion object {
        /**
         * Builds the launch intent with every entry of alarmDetails as an extra, which onCreate
         * reads. NEW_TASK allows starting from a non-activity context. CLEAR_TASK removes any
         * existing activities in the target task. NO_HISTORY keeps this screen out of the back
         * stack once the user leaves it.
         */
        fun getIntent(context: Context, alarmDetails: Bundle): Intent {
            val intent = Intent(context, RingAlarmActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtras(alarmDetails)
            return intent
        }
    }
}
