// Stand-in for in.basulabs:AudioFocusController (not served): requests and abandons audio focus and reports its changes.
package `in`.basulabs.audiofocuscontroller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class AudioFocusController private constructor(private val builder: Builder) {
    private val audioManager = builder.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequest? = null

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { change ->
        val listener = builder.listener ?: return@OnAudioFocusChangeListener
        when (change) {
            AudioManager.AUDIOFOCUS_GAIN -> { listener.increaseVolume(); listener.resume() }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> listener.decreaseVolume()
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> listener.pause()
        }
    }

    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { builder.listener?.pause() }
    }

    interface OnAudioFocusChangeListener {
        fun increaseVolume()
        fun decreaseVolume()
        fun pause()
        fun resume()
    }

    fun requestFocus() {
        if (builder.pauseWhenAudioIsNoisy) {
            builder.context.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(builder.durationHint)
                .setAudioAttributes(AudioAttributes.Builder().setUsage(builder.usage).setContentType(builder.contentType).build())
                .setAcceptsDelayedFocusGain(builder.acceptsDelayedFocus)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build()
            focusRequest = request
            audioManager.requestAudioFocus(request)
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(focusChangeListener, builder.stream, builder.durationHint)
        }
    }

    fun abandonFocus() {
        if (builder.pauseWhenAudioIsNoisy) builder.context.unregisterReceiver(noisyReceiver)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    class Builder(val context: Context) {
        internal var acceptsDelayedFocus = false
        internal var listener: OnAudioFocusChangeListener? = null
        internal var contentType = AudioAttributes.CONTENT_TYPE_UNKNOWN
        internal var usage = AudioAttributes.USAGE_UNKNOWN
        internal var pauseWhenAudioIsNoisy = false
        internal var stream = AudioManager.STREAM_MUSIC
        internal var durationHint = AudioManager.AUDIOFOCUS_GAIN

        fun setAcceptsDelayedFocus(accepts: Boolean) = apply { acceptsDelayedFocus = accepts }
        fun setAudioFocusChangeListener(listener: OnAudioFocusChangeListener) = apply { this.listener = listener }
        fun setContentType(contentType: Int) = apply { this.contentType = contentType }
        fun setUsage(usage: Int) = apply { this.usage = usage }
        fun setPauseWhenAudioIsNoisy(pause: Boolean) = apply { pauseWhenAudioIsNoisy = pause }
        fun setStream(stream: Int) = apply { this.stream = stream }
        fun setDurationHint(durationHint: Int) = apply { this.durationHint = durationHint }
        fun build() = AudioFocusController(this)
    }
}
