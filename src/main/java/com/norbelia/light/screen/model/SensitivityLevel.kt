/*
 * Holds one sensitivity preset as immutable values: acceleration and angle thresholds, a low-pass
 * factor, minimum counts, display resource ids and a pro flag.
 */
package com.norbelia.light.screen.model

data class SensitivityLevel(
    val id: Int,
    val code: String,
    val nameRes: Int,
    val descRes: Int,
    val accelDeltaThreshold: Float,
    val pitchAngleMinDeg: Int,
    val pitchAngleMaxDeg: Int,
    val rollAngleMaxDeg: Int,
    val lowPassAlpha: Float,
    val minConsecutiveHits: Int,
    val minPitchRiseDeg: Int,
    val isPro: Boolean,
)
