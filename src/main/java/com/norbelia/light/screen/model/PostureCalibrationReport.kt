/*
 * Holds one posture calibration report as an immutable value that Gson maps to and from JSON
 * through the snake_case keys named in each SerializedName annotation. It bundles the sensor bias
 * and angles, the tuning values, the feature toggles and the metadata of the exported file in a
 * single record.
 */
package com.norbelia.light.screen.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson uses that
 * constructor, so keys absent from the JSON keep these defaults rather than becoming null or zero.
 * Being a data class, copy can change single fields such as fileSizeBytes and keep the rest.
 */
data class PostureCalibrationReport(

    @SerializedName("report_id")
    val reportId: String = "",

    @SerializedName("device_platform")
    val devicePlatform: String = "",

    @SerializedName("device_model")
    val deviceModel: String = "",

    @SerializedName("generated_at")
    val generatedAt: String = "",

    @SerializedName("base_gravity_norm")
    val baseGravityNorm: Double = 9.806,

    @SerializedName("bias_x")
    val biasX: Double = 0.0,

    @SerializedName("bias_y")
    val biasY: Double = 0.0,

    @SerializedName("bias_z")
    val biasZ: Double = 9.81,

    @SerializedName("optimal_pitch_angle_deg")
    val optimalPitchAngleDeg: Double = 0.0,

    @SerializedName("roll_angle_deg")
    val rollAngleDeg: Double = 0.0,

    @SerializedName("dynamic_threshold")
    val dynamicThreshold: Double = 2.0,

    @SerializedName("sensitivity_code")
    val sensitivityCode: String = "standard",

    @SerializedName("pocket_sensor_status")
    val pocketSensorStatus: String = "OPEN_FIELD_FAR",

    @SerializedName("pocket_protection_enabled")
    val pocketProtectionEnabled: Boolean = false,

    @SerializedName("landscape_lock_enabled")
    val landscapeLockEnabled: Boolean = false,

    @SerializedName("schedule_window")
    val scheduleWindow: String = "OFF",

    @SerializedName("noise_suppression_ratio")
    val noiseSuppressionRatio: Double = 0.90,

    @SerializedName("estimated_battery_save_percent")
    val estimatedBatterySavePercent: Double = 6.2,

    @SerializedName("sample_frames_analyzed")
    val sampleFramesAnalyzed: Int = 0,

    @SerializedName("file_name")
    val fileName: String = "",

    @SerializedName("file_path")
    val filePath: String = "",

    @SerializedName("exported_downloads_uri")
    val exportedDownloadsUri: String = "",

    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long = 0L,

    @SerializedName("summary_note")
    val summaryNote: String = ""
)
