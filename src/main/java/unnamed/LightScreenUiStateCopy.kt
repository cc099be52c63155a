/*
 * Kotlin's named, defaulted copy for the Java LightScreenUiState: each field left out keeps its
 * value, and the rest go to the Java copy in its parameter order.
 */
package unnamed

import com.norbelia.light.screen.model.LightScreenConfig
import com.norbelia.light.screen.model.PostureCalibrationReport
import com.norbelia.light.screen.model.SensorSnapshot

fun LightScreenUiState.copy(
    config: LightScreenConfig = this.config,
    sensorSnapshot: SensorSnapshot = this.sensorSnapshot,
    isVip: Boolean = this.isVip,
    isPermanentVip: Boolean = this.isPermanentVip,
    trialRemaining: Int = this.trialRemaining,
    estimatedBatterySavePercent: Double = this.estimatedBatterySavePercent,
    showGlowOverlay: Boolean = this.showGlowOverlay,
    previewGlowThemeIndex: Int = this.previewGlowThemeIndex,
    isPreviewingUnappliedProTheme: Boolean = this.isPreviewingUnappliedProTheme,
    lastTriggerSource: String = this.lastTriggerSource,
    latestReport: PostureCalibrationReport? = this.latestReport,
    recentReports: List<PostureCalibrationReport> = this.recentReports,
    isExportingReport: Boolean = this.isExportingReport,
): LightScreenUiState = copy(
    config, sensorSnapshot, isVip, isPermanentVip, trialRemaining, estimatedBatterySavePercent,
    showGlowOverlay, previewGlowThemeIndex, isPreviewingUnappliedProTheme, lastTriggerSource,
    latestReport, recentReports, isExportingReport,
)
