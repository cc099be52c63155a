package com.norbelia.light.screen.model

/** 传感器实时数据快照 */
data class SensorSnapshot(
    val accelX: Float = 0f,
    val accelY: Float = 0f,
    val accelZ: Float = 9.81f,
    val accelMagnitude: Float = 9.81f,
    val accelDelta: Float = 0f,
    val gravityEstimate: Float = 9.81f,
    val pitchDeg: Int = 0,
    val rollDeg: Int = 0,
    val isProximityNear: Boolean = false,
    val isLandscape: Boolean = false,
    val isInScheduleWindow: Boolean = false,
    val lastGestureTriggered: String = "none",
    val lastTriggerTimestamp: Long = 0L,
    val isSensorListening: Boolean = false,
    val hasAccelerometer: Boolean = true,
    val hasProximity: Boolean = true,
    val sampleCount: Int = 0,
)
