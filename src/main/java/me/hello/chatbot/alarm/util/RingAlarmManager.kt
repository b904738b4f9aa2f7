/*
 * Drives a ringing alarm. ringAlarm sets the alarm stream volume, plays a looping tone from an app
 * asset or a URI, runs a repeating vibration, can repeat a spoken message through TtsUtils, and
 * starts a 60-second timer that calls snoozeAction. Audio focus goes through AudioFocusController
 * with this object as its listener, and only the resume callback reaches the caller, through
 * resumeAction. stopRinging halts sound, vibration and timers, while onDestroy also releases the
 * player and restores the alarm volume read at construction. Shake detection is left to a
 * caller-supplied SensorEventListener on the accelerometer, and shakeVibration gives it short
 * haptic feedback.
 */
package me.hello.chatbot.alarm.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

import `in`.basulabs.audiofocuscontroller.AudioFocusController

import java.io.IOException

import me.hello.chatbot.alarm.data.PremiumAlarm

class RingAlarmManager(
    val context: Context,
    var snoozeAction: () -> Unit,
    var resumeAction: () -> Unit,
) : AudioFocusController.OnAudioFocusChangeListener {

    private var sensorManager: SensorManager? = null
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var audioManager: AudioManager? = null
    /**
     * Alarm stream volume read in init, before any ringAlarm call changes it; onDestroy writes it
     * back.
     */
    private var initialAlarmStreamVolume = 0
    private var audioFocusController: AudioFocusController? = null
    /**
     * Built once in init and restarted by every ringAlarm call; cancelled by stopRinging and
     * onDestroy.
     */
    private var ringTimer: CountDownTimer? = null
    /**
     * Only created when ringAlarm receives a non-empty message.
     */
    private var talkCountDownTimer: CountDownTimer? = null
    private var lastShakeTime = 0L

    init {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initialAlarmStreamVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_ALARM)
        audioFocusController = AudioFocusController.Builder(context)
            .setAcceptsDelayedFocus(true)
            .setAudioFocusChangeListener(this)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setPauseWhenAudioIsNoisy(false)//즉 헤드셋 빼면 알람이 멈출 지 말 지 결정
            .setStream(AudioManager.STREAM_ALARM)
            .setDurationHint(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
            .build()

        //60초 후 알람 자동 snooze
        ringTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Runs only if nothing cancels the timer within 60 seconds, handing control to
            // snoozeAction.
            override fun onFinish() {
                snoozeAction()
            }
        }
    }

    /**
     * Does nothing when isShakeActive is false. Handler() binds to the calling thread's looper, so
     * sensor events arrive on that thread. Pass the same listener to unregisterListener to stop
     * the updates.
     */
    fun initialiseShakeSensor(isShakeActive: Boolean,sensorListener: SensorEventListener) {
        if (isShakeActive) {
            val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorManager?.registerListener(
                sensorListener,
                sensor,
                SensorManager.SENSOR_DELAY_UI,
                Handler()
            )
        }
    }

    /**
     * Uses the exclusive transient focus, alarm usage and alarm stream configured in init.
     */
    fun requestFocus() {
        audioFocusController?.requestFocus()
    }

    fun abandonFocus() {
        audioFocusController?.abandonFocus()
    }

    // alarmType: 0 = 소리, 1 = 진동, 2 = 소리 + 진동
    fun ringAlarm(alarmType: Int, volume: Int, alarmToneUri: Uri?, message: String = "") {
        // Types 0 and 2 use a fresh MediaPlayer; the tone loops and is prepared synchronously
        // before it starts.
        if (alarmType == 0 || alarmType == 2) {
            mediaPlayer = MediaPlayer()
            val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()

            // The given volume goes straight to the alarm stream and stays until onDestroy
            // restores the value captured in init.
            audioManager?.setStreamVolume(
                AudioManager.STREAM_ALARM,
                volume,
                0
            )
            try {
                // 프리미엄 알람음은 asset 에서 읽음
                val assetUri = PremiumAlarm.getPremiumAlarmUri().find { it.second == alarmToneUri.toString() }
                if (assetUri != null) {
                    val afd: AssetFileDescriptor = context.assets.openFd(alarmToneUri.toString())
                    mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }else {
                    mediaPlayer!!.setDataSource(
                        context,
                        alarmToneUri!!
                    )
                }

                mediaPlayer!!.setAudioAttributes(attributes)
                mediaPlayer!!.isLooping = true
                mediaPlayer!!.prepare()
            } catch (e: IOException) {
                // A tone that cannot be opened leaves no player to start or stop.
                mediaPlayer!!.release()
                mediaPlayer = null
            }
            if (alarmType == 2) {
                alarmVibration(vibrator)
            }
            // The null-safe call lets vibration and timers still run after a failed load.
            mediaPlayer?.start()
        }
        if (alarmType == 1 || alarmType == 2) {
            alarmVibration(vibrator)
        }

        // Total window during which the message is repeated, three minutes.
        var duration: Long = 180_000
        if (message.isNotEmpty()) {
            val audioManager: AudioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Half the music maximum, truncated, so a maximum of 15 gives 7.
            val setVolume: Int = (musicMaxVolume * 0.5).toInt()
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                setVolume, 0
            )
            // That is 400 ms per character, so a 10-character message is spoken about every 4,000
            // ms until 180,000 ms have passed.
            val delayTime: Long =
                (message.length * 4 * 100).toLong() //message 에 따라서 delay 시간을 계산
            talkCountDownTimer = object : CountDownTimer(duration, delayTime) {
                // One TtsUtils instance per timer, created when the timer object is built.
                val ttsUtils = TtsUtils(context)
                override fun onTick(millisUntilFinished: Long) {
                    duration = millisUntilFinished
                    ttsUtils.talk(message)
                }

                override fun onFinish() {
                    ttsUtils.stop()
                }

            }.start()
        }

        // Restarted on every call, so a second ringAlarm resets the 60-second snooze countdown.
        ringTimer!!.start()
    }


    private fun alarmVibration(vibrator: Vibrator?) {
        // Timings alternate off and on in milliseconds. Amplitude is 0 on the off slots and 255 on
        // the on slots, and repeat index 0 loops the whole pattern until vibrator.cancel().
        val pattern = longArrayOf(0, 600, 200, 600, 200, 800, 200, 1000)
        val amplitude = intArrayOf(0, 255, 0, 255, 0, 255, 0, 255)
        if (vibrator != null && vibrator.hasVibrator()) {

            if (SDK_INT >= O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitude, 0))
            } else {
                // Below API 26 amplitudes cannot be set, so only the timing pattern is used.
                @Suppress("DEPRECATION")
                vibrator.vibrate(pattern, 0)
            }
        }
    }

    /**
     * Stops output but keeps the player unreleased and leaves the stream volumes as set; onDestroy
     * does the release and restore.
     */
    fun stopRinging() {
        ringTimer?.cancel()
        vibrator?.cancel()
        talkCountDownTimer?.cancel()
        mediaPlayer?.stop()
    }

    /**
     * Returns the alarm stream to its volume from construction, then releases the player.
     */
    fun onDestroy() {
        audioManager?.setStreamVolume(
            AudioManager.STREAM_ALARM,
            initialAlarmStreamVolume,
            0
        )
        ringTimer?.cancel()
        vibrator?.cancel()
        talkCountDownTimer?.cancel()
        mediaPlayer?.apply {
            stop()
            release()
        }
    }

    /**
     * The volume and pause callbacks do nothing, so resume is the only focus change passed on to
     * the caller.
     */
    override fun increaseVolume() {
    }

    override fun decreaseVolume() {
    }

    override fun pause() {

    }

    override fun resume() {
        resumeAction()
    }

    /**
     * Cancels any running vibration, including the looping alarm pattern, which is not restarted
     * here. The two sleeps block the calling thread for about 300 ms.
     */
    fun shakeVibration() {
        Log.e("test", "RingAlarmService shakeVibration")
        if (vibrator != null && vibrator!!.hasVibrator()) {
            vibrator!!.cancel()
            SystemClock.sleep(100)
            if (SDK_INT >= O) {
                vibrator!!.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator!!.vibrate(200)
            }
            SystemClock.sleep(200)
        }
    }

    /**
     * Counterpart to initialiseShakeSensor; removes the listener from every sensor it was
     * registered on.
     */
    fun unregisterListener(sensorEventListener: SensorEventListener) {
        sensorManager?.unregisterListener(sensorEventListener)
    }
}
