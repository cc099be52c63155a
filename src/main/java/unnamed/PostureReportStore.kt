/*
 * Persists the screen settings in shared preferences and manages calibration reports stored as
 * JSON files in an app-private directory. captureReport combines a config and a sensor snapshot
 * into a report, scores it with computeScore and writes it to disk. listReports reads the newest
 * files back, while exportReport copies one into the device Downloads area and shareReport wraps
 * one in a send intent. loadConfig and saveConfig use the same preference keys, but values are
 * clamped only when they are read.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.norbelia.light.screen.R
import com.norbelia.light.screen.model.LightScreenCatalog
import com.norbelia.light.screen.model.LightScreenConfig
import com.norbelia.light.screen.model.PostureCalibrationReport
import com.norbelia.light.screen.model.SensorSnapshot
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileFilter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

class PostureReportStore(private val context: Context) {
    /**
     * Both are lazy, so preferences are opened and Gson is built only on first use; pretty
     * printing makes saved reports multi-line, which counts toward the sizes stored in them.
     */
    private val prefs: SharedPreferences by lazy { openPrefs() }
    private val gson: Gson by lazy { createGson() }

    private fun openPrefs(): SharedPreferences {
        return this.context.getSharedPreferences("light_screen_prefs", Context.MODE_PRIVATE)
    }

    private fun createGson(): Gson {
        return GsonBuilder().setPrettyPrinting().create()
    }

    /**
     * Zero-length files are excluded, so listReports never tries to parse them.
     */
    private fun isJsonReport(file: File): Boolean {
        return file.isFile && file.name.endsWith(".json") && file.length() > 0L
    }

    fun computeScore(config: LightScreenConfig): Double {
        val level = LightScreenCatalog.INSTANCE.sensitivityByIndex(config.sensitivityLevel)
        val pocketScore: Double = if (config.pocketProtectionEnabled) 16.5 else 0.0
        // Weights are 16.5, 7.5 and 11.0 for the enabled options, plus 6.2 or 3.8 depending on the
        // threshold, rounded to one decimal by multiplying by ten, rounding and dividing; e.g.
        // pocket and schedule on with threshold 2.0 gives 16.5+11.0+6.2 = 33.7, and everything off
        // with threshold 1.5 gives 3.8.
        return ((pocketScore + (if (config.landscapeLockEnabled) 7.5 else 0.0) + (if (config.scheduleEnabled) 11.0 else 0.0) + (if (level.accelDeltaThreshold >= 1.8f) 6.2 else 3.8)) * 10.0).roundToLong() / 10.0
    }

    fun exportReport(report: PostureCalibrationReport): ExportResult {
        val file = File(report.filePath)
        // A missing, empty or unreadable source file yields a result with both flags false and
        // empty text.
        if (file.exists() && file.length() > 0L) {
            val content = runCatching { file.readText(Charsets.UTF_8) }.getOrNull()
                ?: return ExportResult(false, false, "")
            // API 29 and above write through MediaStore's Downloads collection; the returns inside
            // runCatching leave exportReport directly, so a null uri or stream gives a failed
            // result without reaching getOrElse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val displayName = "LightScreen_" + report.reportId + ".json"
                val relativePath = Environment.DIRECTORY_DOWNLOADS + "/LightScreen"
                val result = runCatching {
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/json")
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                    val contentResolver = this.context.contentResolver
                    val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                        ?: return ExportResult(false, false, "")
                    val stream = contentResolver.openOutputStream(uri)
                        ?: return ExportResult(false, false, "")
                    stream.use {
                        it.write(content.toByteArray(Charsets.UTF_8))
                        it.flush()
                    }
                    ExportResult(true, true, "Downloads/LightScreen/$displayName")
                }
                return result.getOrElse { ExportResult(false, false, "") }
            }
            // Older versions write into the app's own external Downloads directory instead, and
            // the second flag stays false; without that directory nothing is written and the
            // export fails.
            val result = runCatching {
                val externalFilesDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?: return ExportResult(false, false, "")
                val target = File(externalFilesDir, "LightScreen_" + report.reportId + ".json")
                target.writeText(content, Charsets.UTF_8)
                ExportResult(true, false, target.name)
            }
            return result.getOrElse { ExportResult(false, false, "") }
        }
        return ExportResult(false, false, "")
    }

    fun toJson(report: PostureCalibrationReport): String {
        return this.gson.toJson(report)
    }

    fun loadConfig(): LightScreenConfig {
        // Every stored number is clamped on read and missing keys take the defaults shown; e.g. a
        // stored keep_awake_sec of 5 loads as 10, and a sensitivity_level of 9 loads as 4.
        return LightScreenConfig(this.prefs.getBoolean("service_active", false), this.prefs.getBoolean("raise_enabled", true), this.prefs.getBoolean("flip_enabled", true), this.prefs.getInt("sensitivity_level", 1).coerceIn(0, 4), this.prefs.getBoolean("pocket_protect", false), this.prefs.getBoolean("landscape_lock", false), this.prefs.getBoolean("schedule_enabled", false), this.prefs.getInt("schedule_start_hour", 23).coerceIn(0, 23), this.prefs.getInt("schedule_end_hour", 7).coerceIn(0, 23), this.prefs.getBoolean("glow_enabled", true), this.prefs.getInt("glow_theme", 0).coerceIn(0, 4), this.prefs.getInt("clock_style", 0).coerceIn(0, 1), this.prefs.getBoolean("vibrate_enabled", true), this.prefs.getInt("keep_awake_sec", 15).coerceIn(10, 60), this.prefs.getInt("wake_count", 0).coerceAtLeast(0))
    }

    fun shareReport(report: PostureCalibrationReport): Intent? {
        // Returns null when the file is missing or empty, or when any step throws, such as
        // FileProvider rejecting the path; the authority is the package name plus .fileprovider.
        return runCatching {
            val file = File(report.filePath)
            if (!file.exists() || file.length() <= 0L) {
                return null
            }
            val uriForFile = FileProvider.getUriForFile(this.context, this.context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/json"
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile)
            intent.putExtra(Intent.EXTRA_SUBJECT, this.context.getString(R.string.report_share_subject))
            intent.putExtra(Intent.EXTRA_TEXT, report.summaryNote)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent
        }.getOrNull()
    }

    fun captureReport(config: LightScreenConfig, snapshot: SensorSnapshot): PostureCalibrationReport {
        // One timestamp feeds the id, the file name and generatedAt, so all three agree.
        val currentTimeMillis = System.currentTimeMillis()
        val locale = Locale.US
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale)
        val reportId = "CAL-$currentTimeMillis"
        val level = LightScreenCatalog.INSTANCE.sensitivityByIndex(config.sensitivityLevel)
        val score = computeScore(config)
        // With lowPassAlpha 0.2 the bonus is 0.8*0.09 = 0.072, giving 0.952, which rounds to 0.95;
        // for alpha between 0 and 1 the result stays between 0.88 and 0.97.
        val confidence = ((minOf(0.09, (1.0 - level.lowPassAlpha) * 0.09) + 0.88) * 100.0).roundToLong() / 100.0
        val scheduleLabel = if (config.scheduleEnabled) {
            // E.g. hours 23 and 7 give 23:00-07:00.
            String.format(locale, "%02d:00-%02d:00", config.scheduleStartHour, config.scheduleEndHour)
        } else {
            "OFF"
        }
        val reportDir = File(this.context.filesDir, "light_screen_reports")
        reportDir.mkdirs()
        val fileName = "calibration_report_$currentTimeMillis.json"
        val reportFile = File(reportDir, fileName)
        val androidVersion = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
        val deviceModel = (Build.MANUFACTURER + " " + Build.MODEL).trim()
        val generatedAt = dateFormat.format(Date(currentTimeMillis))
        // Rounded to three decimals, so 9.80665 becomes 9.807.
        val gravity = (snapshot.gravityEstimate * 1000.0).roundToLong() / 1000.0
        val accelX = (snapshot.accelX * 1000.0).roundToLong() / 1000.0
        val accelY = (snapshot.accelY * 1000.0).roundToLong() / 1000.0
        val accelZ = (snapshot.accelZ * 1000.0).roundToLong() / 1000.0
        val pitch = snapshot.pitchDeg.toDouble()
        val roll = snapshot.rollDeg.toDouble()
        val threshold = level.accelDeltaThreshold.toDouble()
        val pocketStateLabel = if (snapshot.isProximityNear) "DETECTED_POCKET_NEAR" else "OPEN_FIELD_FAR"
        val summaryNote = this.context.getString(
            R.string.report_summary_template,
            String.format(locale, "%.2f", snapshot.gravityEstimate),
            this.context.getString(level.nameRes),
            String.format(locale, "%.1f%%", score)
        )
        // fileSizeBytes starts at 0 and is filled in by the loop below.
        var report = PostureCalibrationReport(reportId, androidVersion, deviceModel, generatedAt, gravity, accelX, accelY, accelZ, pitch, roll, threshold, level.code, pocketStateLabel, config.pocketProtectionEnabled, config.landscapeLockEnabled, scheduleLabel, confidence, score, snapshot.sampleCount, fileName, reportFile.absolutePath, "", 0L, summaryNote)
        // The stored size is part of the JSON, so rewrite until it matches the file on disk
        runCatching {
            // Writing the size changes the file length, so up to three passes let it settle; e.g.
            // 0 is written and the file is 1000 bytes, writing 1000 adds three digits to give
            // 1003, and writing 1003 leaves the length unchanged. If a write throws, the report
            // keeps the size reached so far.
            for (i in 0 until 3) {
                reportFile.writeText(this.gson.toJson(report), Charsets.UTF_8)
                val length = reportFile.length()
                if (length != report.fileSizeBytes) {
                    report = report.copy(fileSizeBytes = length)
                }
            }
            report = report.copy(fileSizeBytes = reportFile.length())
        }
        return report
    }

    /**
     * Returns up to count reports, newest modification time first; a negative count makes take
     * throw, and nothing here catches it.
     */
    fun listReports(count: Int = 5): List<PostureCalibrationReport> {
        val reportDir = File(this.context.filesDir, "light_screen_reports")
        if (!reportDir.exists()) {
            return emptyList()
        }
        // listFiles returns null on an I/O error, which leads to the empty list at the end.
        val files = reportDir.listFiles(FileFilter { isJsonReport(it) })
        if (files != null) {
            val recentFiles = files.sortedByDescending { it.lastModified() }.take(count)
            val reports = ArrayList<PostureCalibrationReport>()
            for (file in recentFiles) {
                // A file that cannot be read or parsed is skipped, and for parsed files the
                // on-disk name, path and size replace the values stored in the JSON.
                val report = runCatching {
                    this.gson.fromJson(file.readText(Charsets.UTF_8), PostureCalibrationReport::class.java)
                        ?.copy(fileName = file.name, filePath = file.absolutePath, fileSizeBytes = file.length())
                }.getOrNull()
                if (report != null) {
                    reports.add(report)
                }
            }
            return reports
        }
        return emptyList()
    }

    fun saveConfig(config: LightScreenConfig) {
        // Values are written as given, without the clamping that loadConfig applies.
        val editor = this.prefs.edit().putBoolean("service_active", config.serviceActive).putBoolean("raise_enabled", config.raiseToWakeEnabled).putBoolean("flip_enabled", config.flipGestureEnabled).putInt("sensitivity_level", config.sensitivityLevel).putBoolean("pocket_protect", config.pocketProtectionEnabled).putBoolean("landscape_lock", config.landscapeLockEnabled).putBoolean("schedule_enabled", config.scheduleEnabled).putInt("schedule_start_hour", config.scheduleStartHour).putInt("schedule_end_hour", config.scheduleEndHour).putBoolean("glow_enabled", config.glowEffectEnabled).putInt("glow_theme", config.glowThemeIndex).putInt("clock_style", config.clockStyleId).putBoolean("vibrate_enabled", config.vibrateFeedbackEnabled).putInt("keep_awake_sec", config.keepScreenOnSec).putInt("wake_count", config.wakeTriggerCount)
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // reporting no failure.
        editor.apply()
    }

    companion object
}
