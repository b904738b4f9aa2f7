/*
 * Detects shakes from the accelerometer and reports them through the callback given to setOnShake.
 * enable reads the saved threshold and registers the listener only when that threshold is positive
 * and the device has an accelerometer. The listener compares the total acceleration, minus
 * gravity, with the threshold on each reading. disable unregisters the listener and forgets the
 * manager.
 */
package me.hello.chatbot.allmsg

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref
import kotlin.math.sqrt

/**
 * Calls the shake callback while enabled whenever the acceleration beyond gravity passes the
 * threshold saved on the settings screen (m/s²). A blank or non-positive threshold turns it off.
 */
class Shake {
    private var onShake: (() -> Unit)? = null
    private var sensorManager: SensorManager? = null
    private var threshold = 0f

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val (x, y, z) = event.values
            // At rest the magnitude is about 9.81, so the excess is near 0. With threshold 3, a
            // reading of (9, 9, 5) gives about 13.67 - 9.81 = 3.86, which counts as a shake.
            if (sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > threshold) {
                onShake?.invoke()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
    }

    fun setOnShake(onShake: () -> Unit) {
        this.onShake = onShake
    }

    fun enable() {
        val context = OpenChatApp.appContext
        // A missing or unparsable value becomes 0, so the next line returns without registering.
        threshold = SharedPref.getPrefs()
            .getString(context.getString(R.string.key_shake_threshold), null)?.toFloatOrNull() ?: 0f
        if (threshold <= 0f) return
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without an accelerometer this returns before registering, and sensorManager stays null.
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        // The manager is stored only after registering, so disable unregisters only when enable
        // got this far.
        sensorManager = manager
    }

    fun disable() {
        sensorManager?.unregisterListener(listener)
        sensorManager = null
    }
}
