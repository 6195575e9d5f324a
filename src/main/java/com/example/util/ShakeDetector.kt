/*
 * Turns accelerometer readings into shake callbacks. start registers this listener at game rate,
 * and stop unregisters it; isListening prevents registering twice. Each reading is converted to g
 * units and checked against threshold, and onShake fires at most once per 800 ms.
 */
package com.example.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeDetector(
    private val context: Context,
    private val onShake: () -> Unit
) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var lastShakeTime: Long = 0
    var threshold: Float = 1.6f // G-force threshold
    private var isListening = false

    fun start(forceThreshold: Float = threshold) {
        threshold = forceThreshold
        // threshold is stored even when the listener is already registered or no accelerometer
        // exists, so a later start call still sees the new value.
        if (isListening || accelerometer == null) return

        sensorManager?.registerListener(
            this,
            accelerometer,
            SensorManager.SENSOR_DELAY_GAME
        )
        isListening = true
    }

    fun stop() {
        if (!isListening) return
        sensorManager?.unregisterListener(this)
        isListening = false
    }

    fun updateThreshold(newThreshold: Float) {
        threshold = newThreshold
    }

    fun isListening(): Boolean = isListening

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor.type != Sensor.TYPE_ACCELEROMETER) return

        // Calculate G-force acceleration
        val gX = event.values[0] / SensorManager.GRAVITY_EARTH
        val gY = event.values[1] / SensorManager.GRAVITY_EARTH
        val gZ = event.values[2] / SensorManager.GRAVITY_EARTH

        // total gravity vector length
        val gForce = Math.sqrt((gX * gX + gY * gY + gZ * gZ).toDouble()).toFloat()
        
        // Actual deviation from resting gravity (1.0)
        val gForceNet = Math.abs(gForce - 1.0f)

        // If force exceeds threshold
        if (gForce >= threshold || gForceNet >= (threshold - 1.0f).coerceAtLeast(0.35f)) {
            // Reaching here means either test passed. With the default 1.6, the net margin is
            // max(0.6, 0.35) = 0.6, so a total of 1.6 g or a near free fall of 0.4 g both count.
            val now = System.currentTimeMillis()
            // Cooldown period: 800ms between consecutive shakes to avoid bouncing triggers
            if (now - lastShakeTime > 800) {
                // The cooldown runs from the last accepted shake, not the last strong reading.
                lastShakeTime = now
                onShake()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Do nothing
    }
}
