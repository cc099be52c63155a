/*
 * Turns accelerometer and proximity readings into "raise" and "flip" wake gestures and into
 * periodic sensor snapshots. registerSensors attaches this listener, and onSensorChanged sends
 * proximity events to the nearby flag and accelerometer samples to handleAccel. handleAccel
 * filters the magnitude, derives pitch and roll, applies the blocking rules and then tests for
 * gestures. Results go out through onSnapshot and onTrigger. Several fields carry state from one
 * sample to the next: the filter, the pitch-minimum window, the face-down time, the hit counter
 * and the cooldown stamp. unregisterSensors clears only some of that state.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.norbelia.light.screen.model.LightScreenCatalog
import com.norbelia.light.screen.model.LightScreenConfig
import com.norbelia.light.screen.model.SensorSnapshot
import com.norbelia.total.AnGuo
import java.util.Calendar
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt

class LightScreenSensor(
    private val onSnapshot: (SensorSnapshot) -> Unit,
    private val onTrigger: (String) -> Unit,
) : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var proximitySensor: Sensor? = null
    private var context: Context? = null
    private var registered = false
    private var config = LightScreenConfig()

    private var filterInitialized = false
    private var filteredMagnitude = 9.806f
    private var lastWakeMs = 0L
    private var lastUpdateMs = 0L
    private var nearby = false
    private var consecutiveHits = 0
    private var minPitchDeg = 0
    private var minPitchTimeMs = 0L
    private var sampleCount = 0
    private var downSinceMs = 0L

    private var snapshot = SensorSnapshot()

    /**
     * Returns false without touching sensors unless the privacy policy is agreed. The result is
     * true only when the accelerometer listener registered, because proximity is optional. After a
     * successful call, later calls return true without registering again.
     */
    fun registerSensors(context: Context): Boolean {
        if(!AnGuo.isAgreePrivacyPolicy) return false
        if (registered) return true
        val appContext = context.applicationContext
        // The application context is kept, not the caller's context, and is used later only for
        // vibration feedback.
        this.context = appContext
        val manager = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return false
        sensorManager = manager
        val accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val prox = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        accelerometer = accel
        proximitySensor = prox

        var ok = false
        if (accel != null) {
            ok = manager.registerListener(this, accel, SensorManager.SENSOR_DELAY_UI)
        }
        if (prox != null) {
            manager.registerListener(this, prox, SensorManager.SENSOR_DELAY_NORMAL)
        }
        // The result of the proximity registration is ignored, so registered reflects the
        // accelerometer alone.
        registered = ok
        snapshot = snapshot.copy(
            isSensorListening = ok,
            hasAccelerometer = accel != null,
            hasProximity = prox != null,
        )
        onSnapshot(snapshot)
        return ok
    }

    fun unregisterSensors() {
        // A failed registration still sets sensorManager, so this path still unregisters and
        // publishes an unavailable snapshot.
        if (!registered && sensorManager == null) return
        try {
            sensorManager?.unregisterListener(this)
        } catch (_: Exception) {
        }
        registered = false
        // Clearing the hit count and face-down time stops a half-finished gesture from firing
        // after re-registration; the filter and pitch window are kept.
        consecutiveHits = 0
        downSinceMs = 0L
        snapshot = snapshot.copy(isSensorListening = false)
        onSnapshot(snapshot)
    }

    fun setConfig(config: LightScreenConfig) {
        this.config = config
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val e = event ?: return
        // Events still queued after unregisterSensors are dropped here.
        if (!registered) return
        if (e.sensor.type == Sensor.TYPE_PROXIMITY) {
            // The threshold is min(maxRange, 3) with maxRange floored at 1. For example, maxRange
            // 5 gives threshold 3, so a reading of 0 is near. With maxRange 1, a reading of 1 is
            // far. A missing value counts as max, which means far.
            val max = e.sensor.maximumRange.coerceAtLeast(1f)
            nearby = (e.values.firstOrNull() ?: max) < max.coerceAtMost(3f)
            snapshot = snapshot.copy(isProximityNear = nearby)
            onSnapshot(snapshot)
            return
        }
        if (e.sensor.type != Sensor.TYPE_ACCELEROMETER || e.values.size < 3) return
        handleAccel(e.values[0], e.values[1], e.values[2])
    }

    private fun handleAccel(x: Float, y: Float, z: Float) {
        val now = System.currentTimeMillis()
        val sensitivity = LightScreenCatalog.INSTANCE.sensitivityByIndex(config.sensitivityLevel)
        val magnitude = sqrt((x * x + y * y + z * z).toDouble()).toFloat()
        // Clamping keeps the filter between very slow (0.03) and fairly fast (0.25), whatever the
        // catalog supplies.
        val alpha = sensitivity.lowPassAlpha.coerceIn(0.03f, 0.25f)

        // Low-pass filter of the acceleration magnitude, seeded with the first sample
        filteredMagnitude = if (!filterInitialized) {
            // Seeding with the first sample makes delta 0 on that sample instead of measuring
            // against the 9.806 default.
            magnitude.also {
                filterInitialized = true
                filteredMagnitude = it
            }
        } else {
            // For example, filtered 9.8, magnitude 12 and alpha 0.1 give 9.8*0.9 + 12*0.1 = 10.02,
            // so delta is 1.98.
            filteredMagnitude * (1f - alpha) + magnitude * alpha
        }

        val delta = abs(magnitude - filteredMagnitude)
        // Pitch is the y axis angle above the x-z plane in whole degrees: about 90 when held
        // upright in portrait and about 0 when lying flat. Roll does the same for the x axis.
        val pitch = (atan2(y.toDouble(), sqrt((x * x + z * z).toDouble())) * 180.0 / PI).roundToInt()
        val roll = (atan2(x.toDouble(), sqrt((y * y + z * z).toDouble())) * 180.0 / PI).roundToInt()
        // Track the lowest pitch seen within the last 650 ms to measure how far the device was raised
        if (minPitchTimeMs == 0L || now - minPitchTimeMs > 650L) {
            // An expired window restarts from the current pitch, so pitchRise drops to 0.
            minPitchDeg = pitch
            minPitchTimeMs = now
        } else if (pitch < minPitchDeg) {
            minPitchDeg = pitch
            minPitchTimeMs = now
        }
        // For example, a minimum of 20° set 400 ms ago and a pitch of 65° now give a rise of 45°.
        val pitchRise = pitch - minPitchDeg
        // Remember when the screen last faced down; forget it after 1.5 s
        if (z < -6.5f) {
            downSinceMs = now
        } else if (downSinceMs > 0L && now - downSinceMs > 1500L) {
            downSinceMs = 0L
        }
        // Landscape means the device is tilted sideways (|roll| > 55) while not strongly pitched
        // (|pitch| < 35).
        val landscape = abs(roll) > 55 && abs(pitch) < 35
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        val inSchedule = config.scheduleEnabled && LightScreenCatalog.INSTANCE.isTimeInNightSchedule(
            hour,
            config.scheduleStartHour,
            config.scheduleEndHour,
        )

        sampleCount++
        val gesture = if (now - lastWakeMs <= 1200L) {
            null
        } else if (
            (config.pocketProtectionEnabled && nearby) ||
            (config.landscapeLockEnabled && landscape) ||
            inSchedule
        ) {
            null
        } else {
            // -1 means no face-down is remembered, and it always falls outside the flip range.
            val sinceDown = if (downSinceMs > 0L) now - downSinceMs else -1L
            // Face-down followed by face-up within 120..1500 ms counts as a flip
            if (
                config.flipGestureEnabled &&
                z > 5.5f &&
                sinceDown in 120L..1500L
            ) {
                // Clearing the face-down time stops one face-down period from producing a second
                // flip.
                downSinceMs = 0L
                "flip"
            } else if (!config.raiseToWakeEnabled) {
                null
            } else {
                // Every limit comes from the sensitivity level; one failing condition rejects the
                // sample.
                val shouldRaise =
                    delta >= sensitivity.accelDeltaThreshold &&
                        pitch <= sensitivity.pitchAngleMaxDeg &&
                        pitch >= sensitivity.pitchAngleMinDeg &&
                        abs(roll) <= sensitivity.rollAngleMaxDeg &&
                        pitchRise >= sensitivity.minPitchRiseDeg
                if (shouldRaise) {
                    // Only minConsecutiveHits qualifying samples in a row produce a raise, and any
                    // failing sample resets the count to 0.
                    consecutiveHits++
                    if (consecutiveHits >= sensitivity.minConsecutiveHits) {
                        consecutiveHits = 0
                        // Restarting the pitch window at the current pitch means the next raise
                        // must build a new rise from here.
                        minPitchDeg = pitch
                        minPitchTimeMs = now
                        "raise"
                    } else {
                        null
                    }
                } else {
                    consecutiveHits = 0
                    null
                }
            }
        }

        // A gesture snapshot skips the 85 ms throttle and resets lastUpdateMs. Listeners get the
        // snapshot before onTrigger.
        if (gesture != null) {
            lastWakeMs = now
            if (config.vibrateFeedbackEnabled) {
                context?.let { vibrate(it) }
            }
            snapshot = snapshot.copy(
                accelX = x.round2(),
                accelY = y.round2(),
                accelZ = z.round2(),
                accelMagnitude = magnitude.round2(),
                accelDelta = delta.round2(),
                gravityEstimate = filteredMagnitude.round3(),
                pitchDeg = pitch,
                rollDeg = roll,
                isProximityNear = nearby,
                isLandscape = landscape,
                isInScheduleWindow = inSchedule,
                lastGestureTriggered = gesture,
                lastTriggerTimestamp = now,
                isSensorListening = true,
                sampleCount = sampleCount,
            )
            lastUpdateMs = now
            onSnapshot(snapshot)
            onTrigger(gesture)
            return
        }

        // Throttle plain snapshot updates to one per 85 ms
        if (now - lastUpdateMs >= 85L) {
            lastUpdateMs = now
            snapshot = snapshot.copy(
                accelX = x.round2(),
                accelY = y.round2(),
                accelZ = z.round2(),
                accelMagnitude = magnitude.round2(),
                accelDelta = delta.round2(),
                gravityEstimate = filteredMagnitude.round3(),
                pitchDeg = pitch,
                rollDeg = roll,
                isProximityNear = nearby,
                isLandscape = landscape,
                isInScheduleWindow = inSchedule,
                isSensorListening = true,
                sampleCount = sampleCount,
            )
            onSnapshot(snapshot)
        }
    }

    /**
     * For example, 9.8066 becomes 980.66, which rounds to 981 and gives 9.81; round3 works the
     * same way with 1000.
     */
    private fun Float.round2(): Float = (this * 100f).roundToInt() / 100f

    private fun Float.round3(): Float = (this * 1000f).roundToInt() / 1000f

    /**
     * Sends a single 35 ms pulse at default amplitude. It uses VibratorManager on Android S and
     * later and the older Vibrator service before that. It returns quietly when there is no
     * vibrator or a call throws.
     */
    fun vibrate(context: Context) {
        try {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            if (vibrator == null || !vibrator.hasVibrator()) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(35L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(35L)
            }
        } catch (_: Exception) {
        }
    }
}
