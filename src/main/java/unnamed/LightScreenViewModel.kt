/*
 * Holds the light-screen settings and calibration reports as one immutable UI state, and publishes
 * it read-only through uiState. Every settings change goes through updateConfig, which saves the
 * config, pushes it to the sensor controller and recomputes the battery-save estimate. Sensor
 * snapshots and wake triggers arrive through the controller's callbacks; a trigger counts the wake
 * and may show the glow overlay. Report capture, export and listing run on the IO dispatcher, and
 * the results are merged back into the state on the main thread. VIP and trial status are re-read
 * after most changes.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelia.light.screen.R
import com.norbelia.light.screen.model.LightScreenCatalog
import com.norbelia.light.screen.model.LightScreenConfig
import com.norbelia.light.screen.model.WakeClockStyle
import com.norbelia.total.utils.AGTrialQuotaManager
import com.norbelia.total.utils.AGVipUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.Locale

/**
 * Needs a Context for strings, the clipboard, vibration and sensors, and a store that persists the
 * config and the reports.
 */
class LightScreenViewModel(
    private val context: Context,
    private val repository: PostureReportStore,
) : ViewModel() {
    private val stateFlow = MutableStateFlow(LightScreenUiState())
    val uiState: StateFlow<LightScreenUiState> = stateFlow.asStateFlow()
    /**
     * Declared after stateFlow and before init, because Kotlin initializes in declaration order
     * and init calls setConfig on this controller.
     */
    private val sensorController = LightScreenSensor(
        onSnapshot = { snapshot ->
            stateFlow.update {
                it.copy(sensorSnapshot = snapshot)
            }
        },
        onTrigger = { source ->
            startGlow(source)
        },
    )
    init {
        val config = repository.loadConfig()
        // The first listed report is shown as the latest; an empty list leaves latestReport null.
        val reports = repository.listReports()
        sensorController.setConfig(config)
        stateFlow.update {
            it.copy(
                config = config,
                latestReport = reports.firstOrNull(),
                recentReports = reports,
                estimatedBatterySavePercent = repository.computeScore(config),
                previewGlowThemeIndex = config.glowThemeIndex,
            )
        }
        refreshVipState()
    }
    /**
     * updateConfig runs first, so the config read on the next line already carries the incremented
     * count. The overlay is shown only when the glow effect is enabled, but the count increases
     * either way.
     */
    private fun startGlow(source: String) {
        updateConfig { it.copy(wakeTriggerCount = it.wakeTriggerCount + 1) }
        val config = stateFlow.value.config
        if (config.glowEffectEnabled) {
            stateFlow.update {
                it.copy(
                    showGlowOverlay = true,
                    previewGlowThemeIndex = config.glowThemeIndex,
                    isPreviewingUnappliedProTheme = false,
                    lastTriggerSource = source,
                )
            }
        }
    }
    fun selectGlowTheme(index: Int) {
        // Out-of-range indexes are pinned to the catalog ends; with six themes, 9 becomes 5 and -1
        // becomes 0.
        val clampedIndex = index.coerceIn(0, LightScreenCatalog.INSTANCE.glowThemes.lastIndex)
        val theme = LightScreenCatalog.INSTANCE.glowThemeByIndex(clampedIndex)
        val currentConfig = stateFlow.value.config
        if (theme.isPro) {
            // Pro themes are only previewed; the saved config keeps its current theme.
            val isApplied = currentConfig.glowThemeIndex == clampedIndex
            stateFlow.update {
                it.copy(
                    showGlowOverlay = true,
                    previewGlowThemeIndex = clampedIndex,
                    isPreviewingUnappliedProTheme = !isApplied,
                    lastTriggerSource = "preview",
                )
            }
        } else {
            updateConfig { it.copy(glowEffectEnabled = true, glowThemeIndex = clampedIndex) }
            stateFlow.update {
                it.copy(
                    showGlowOverlay = true,
                    previewGlowThemeIndex = clampedIndex,
                    isPreviewingUnappliedProTheme = false,
                    lastTriggerSource = "preview",
                )
            }
        }
        // Reads the config captured before the update, which is fine because neither branch
        // changes vibrateFeedbackEnabled.
        if (currentConfig.vibrateFeedbackEnabled) {
            sensorController.vibrate(context)
        }
    }
    /**
     * Hides the overlay and drops any Pro preview, but leaves previewGlowThemeIndex and
     * lastTriggerSource as they were.
     */
    fun clearTransientState() {
        stateFlow.update {
            it.copy(
                showGlowOverlay = false,
                isPreviewingUnappliedProTheme = false,
            )
        }
    }
    fun generateCalibrationReport() {
        // The busy flag is set before the coroutine starts, so a second call made while a capture
        // is running returns here and does not start another export.
        if (stateFlow.value.isExportingReport) return
        stateFlow.update { it.copy(isExportingReport = true) }
        viewModelScope.launch {
            // Config and sensor snapshot are read when the coroutine runs on the main thread, not
            // when the method was called.
            val snapshot = stateFlow.value
            val newReport = withContext(Dispatchers.IO) {
                repository.captureReport(
                    config = snapshot.config,
                    snapshot = snapshot.sensorSnapshot,
                )
            }
            val reports = withContext(Dispatchers.IO) {
                repository.listReports()
            }
            stateFlow.update {
                it.copy(
                    latestReport = newReport,
                    recentReports = reports,
                    isExportingReport = false,
                )
            }
            refreshVipState()
            // A report with zero bytes is treated as a failed capture.
            if (newReport.fileSizeBytes > 0) {
                showToast(context.getString(R.string.calibration_saved, formatFileSize(newReport.fileSizeBytes)))
            } else {
                showToast(R.string.calibration_failed)
            }
        }
    }
    fun verifyCalibrationReport() {
        // With no report yet, nothing is exported and no toast is shown.
        val report = stateFlow.value.latestReport ?: return
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.exportReport(report)
            }
            if (result.success) {
                // Only the exported location is recorded; filePath stays the report's own file, which
                // sharing and a later export read. The copy is built from the report captured
                // before the launch, and only while it is still the latest one.
                stateFlow.update { state ->
                    state.copy(
                        latestReport = if (state.latestReport?.reportId == report.reportId) report.copy(exportedDownloadsUri = result.filePath) else state.latestReport,
                    )
                }
                if (result.verified) {
                    showToast(R.string.verification_passed)
                } else {
                    showToast(R.string.verification_failed)
                }
            } else {
                showToast(R.string.calibration_failed)
            }
        }
    }
    fun createReportIntent(): Intent? {
        val report = stateFlow.value.latestReport ?: return null
        return repository.shareReport(report)
    }
    /**
     * Like the glow index, the level is clamped to the catalog bounds before it is saved and
     * before the name is looked up for the toast.
     */
    fun setSensitivityLevel(level: Int) {
        val clampedLevel = level.coerceIn(0, LightScreenCatalog.INSTANCE.sensitivityLevels.lastIndex)
        updateConfig { it.copy(sensitivityLevel = clampedLevel) }
        val sensitivity = LightScreenCatalog.INSTANCE.sensitivityByIndex(clampedLevel)
        showToast(context.getString(R.string.sensitivity_set, context.getString(sensitivity.nameRes)))
        refreshVipState()
    }
    /**
     * Unlike selectGlowTheme, this always saves the theme, Pro or not, and clears the
     * unapplied-preview flag.
     */
    fun setGlowTheme(index: Int) {
        val clampedIndex = index.coerceIn(0, LightScreenCatalog.INSTANCE.glowThemes.lastIndex)
        val theme = LightScreenCatalog.INSTANCE.glowThemeByIndex(clampedIndex)
        updateConfig { it.copy(glowEffectEnabled = true, glowThemeIndex = clampedIndex) }
        stateFlow.update {
            it.copy(
                showGlowOverlay = true,
                previewGlowThemeIndex = clampedIndex,
                isPreviewingUnappliedProTheme = false,
                lastTriggerSource = "preview",
            )
        }
        showToast(context.getString(R.string.glow_theme_set, context.getString(theme.nameRes)))
        refreshVipState()
    }
    fun setWakeClockStyle(style: WakeClockStyle) {
        updateConfig { it.copy(clockStyleId = style.id) }
    }
    fun setKeepScreenOnSec(seconds: Int) {
        // Values outside 10 to 60 are pinned, so 5 becomes 10 and 90 becomes 60.
        updateConfig { it.copy(keepScreenOnSec = seconds.coerceIn(10, 60)) }
    }
    fun setPocketProtectionEnabled(enabled: Boolean) {
        updateConfig { it.copy(pocketProtectionEnabled = enabled) }
        if (enabled) {
            showToast(R.string.proximity_enabled)
        }
        refreshVipState()
    }
    fun setScheduleWindow(enabled: Boolean, startHour: Int, endHour: Int) {
        // Each hour is clamped on its own to 0..23, so 25 becomes 23 and -2 becomes 0. The start
        // may still be later than the end.
        val safeStart = startHour.coerceIn(0, 23)
        val safeEnd = endHour.coerceIn(0, 23)
        updateConfig {
            it.copy(
                scheduleEnabled = enabled,
                scheduleStartHour = safeStart,
                scheduleEndHour = safeEnd,
            )
        }
        if (enabled) {
            showToast(R.string.schedule_enabled)
        }
        refreshVipState()
    }
    fun setLandscapeLockEnabled(enabled: Boolean) {
        updateConfig { it.copy(landscapeLockEnabled = enabled) }
        if (enabled) {
            showToast(R.string.preview_enabled)
        }
        refreshVipState()
    }
    fun setFlipGestureEnabled(enabled: Boolean) {
        updateConfig { it.copy(flipGestureEnabled = enabled) }
    }
    fun setGlowEffectEnabled(enabled: Boolean) {
        // Only toggles glowEffectEnabled, which startGlow checks before it shows the overlay.
        updateConfig { it.copy(glowEffectEnabled = enabled) }
    }
    fun setServiceActive(active: Boolean) {
        if (active) {
            // If the controller fails to start, the method returns before serviceActive is saved,
            // so the stored flag stays false.
            val started = sensorController.registerSensors(context)
            if (!started) {
                showToast(R.string.sensor_unavailable)
                return
            }
            updateConfig { it.copy(serviceActive = true) }
            showToast(R.string.service_started)
        } else {
            sensorController.unregisterSensors()
            updateConfig { it.copy(serviceActive = false) }
            showToast(R.string.service_stopped)
        }
    }
    fun setRaiseToWakeEnabled(enabled: Boolean) {
        updateConfig { it.copy(raiseToWakeEnabled = enabled) }
    }
    fun setVibrateFeedbackEnabled(enabled: Boolean) {
        // Toggles vibration feedback and gives one vibration right away as confirmation when it is
        // turned on.
        updateConfig { it.copy(vibrateFeedbackEnabled = enabled) }
        if (enabled) {
            sensorController.vibrate(context)
        }
    }
    /**
     * Unlike startGlow, this always shows the overlay, whether or not the glow effect is enabled.
     * It uses the theme index captured before the count update, which does not change it.
     */
    fun simulateWakeTrigger() {
        val config = stateFlow.value.config
        if (config.vibrateFeedbackEnabled) {
            sensorController.vibrate(context)
        }
        updateConfig { it.copy(wakeTriggerCount = it.wakeTriggerCount + 1) }
        stateFlow.update {
            it.copy(
                showGlowOverlay = true,
                previewGlowThemeIndex = config.glowThemeIndex,
                isPreviewingUnappliedProTheme = false,
                lastTriggerSource = "simulate",
            )
        }
    }
    /**
     * Both copy methods are no-ops without a latest report. This one copies the store's JSON form,
     * while shareCalibrationReport copies only the file path.
     */
    fun exportCalibrationReport() {
        val report = stateFlow.value.latestReport ?: return
        copyToClipboard("LightScreen Calibration Report", repository.toJson(report))
        showToast(R.string.calibration_copied)
    }
    fun shareCalibrationReport() {
        val report = stateFlow.value.latestReport ?: return
        copyToClipboard("LightScreen Report Path", report.filePath)
        showToast(R.string.report_path_copied)
    }
    /**
     * Stops the sensors but leaves serviceActive saved as true, which lets restoreService restart
     * them later.
     */
    fun releaseSensors() {
        sensorController.unregisterSensors()
    }
    fun restoreService() {
        refreshVipState()
        val config = stateFlow.value.config
        // The controller is reconfigured before start so that it runs with the current saved
        // config.
        if (config.serviceActive) {
            sensorController.setConfig(config)
            sensorController.registerSensors(context)
        }
    }
    override fun onCleared() {
        sensorController.unregisterSensors()
        super.onCleared()
    }
    /**
     * Order matters. The new config is saved before it is published, and the controller sees it
     * before the state does. The score is always recomputed from the same config that was saved.
     */
    private fun updateConfig(transform: (LightScreenConfig) -> LightScreenConfig) {
        val current = stateFlow.value
        val updated = transform(current.config)
        repository.saveConfig(updated)
        sensorController.setConfig(updated)
        stateFlow.update {
            it.copy(
                config = updated,
                estimatedBatterySavePercent = repository.computeScore(updated),
            )
        }
    }
    private fun copyToClipboard(label: String, content: String) {
        // If the service is missing or not a ClipboardManager, the safe cast yields null and
        // nothing is copied.
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        manager.setPrimaryClip(ClipData.newPlainText(label, content))
    }
    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    private fun showToast(resId: Int) {
        showToast(context.getString(resId))
    }
    private fun formatFileSize(bytes: Long): String {
        return if (bytes < 1024) "$bytes B" else String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    }
    fun refreshVipState() {
        val isVip = AGVipUtils.isVip()
        val isPermanent = AGVipUtils.isPermanentVip()
        val snapshot = AGTrialQuotaManager.getCachedSnapshot()
        // Trial uses count only when the cached snapshot exists, is enabled and is positive. A
        // snapshot with remainingCount 3 gives 3, while null, disabled or -1 all give 0.
        val trialRemaining = if (snapshot != null && snapshot.enabled && snapshot.remainingCount > 0) {
            snapshot.remainingCount
        } else {
            0
        }
        stateFlow.update {
            it.copy(
                isVip = isVip,
                isPermanentVip = isPermanent,
                trialRemaining = trialRemaining,
            )
        }
    }
}
