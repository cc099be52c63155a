/*
 * Holds one immutable snapshot of the light-screen UI state: config, sensor readings, VIP and
 * trial status, glow overlay preview, trigger source, reports and export progress. Changes are
 * made by building a new instance, either through copy or through copyWithDefaults, whose mask
 * picks which fields to keep from an existing state. A second constructor fills masked parameters
 * with defaults, and equals, hashCode and toString cover all thirteen fields, so states with equal
 * values compare equal.
 */
package unnamed;

import com.norbelia.light.screen.model.LightScreenConfig;
import com.norbelia.light.screen.model.PostureCalibrationReport;
import com.norbelia.light.screen.model.SensorSnapshot;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LightScreenUiState {

    /**
     * Hashed without a null check, so it must be non-null.
     */
    private final LightScreenConfig config;

    /**
     * Compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
     */
    private final double estimatedBatterySavePercent;

    private final boolean isExportingReport;

    private final boolean isPermanentVip;

    private final boolean isPreviewingUnappliedProTheme;

    private final boolean isVip;

    /**
     * Hashed without a null check, so it must be non-null; the defaulting constructor uses "none".
     */
    private final String lastTriggerSource;

    /**
     * The only reference field that may be null; hashCode guards it and the defaulting constructor
     * uses null.
     */
    private final PostureCalibrationReport latestReport;

    private final int previewGlowThemeIndex;

    /**
     * Compared and hashed through the list's own equals and hashCode, so order matters.
     */
    private final List recentReports;

    private final SensorSnapshot sensorSnapshot;

    private final boolean showGlowOverlay;

    private final int trialRemaining;

    public static final int STABLE;

    /**
     * Stores every argument as given, with no checks or copies, so the recentReports list is the
     * same object the caller passed.
     */
    public LightScreenUiState(
            final LightScreenConfig config,
            final SensorSnapshot sensorSnapshot,
            final boolean isVip,
            final boolean isPermanentVip,
            final int trialRemaining,
            final double estimatedBatterySavePercent,
            final boolean showGlowOverlay,
            final int previewGlowThemeIndex,
            final boolean isPreviewingUnappliedProTheme,
            final String lastTriggerSource,
            final PostureCalibrationReport latestReport,
            final List recentReports,
            final boolean isExportingReport) {
        super();
        this.config = config;
        this.sensorSnapshot = sensorSnapshot;
        this.isVip = isVip;
        this.isPermanentVip = isPermanentVip;
        this.trialRemaining = trialRemaining;
        this.estimatedBatterySavePercent = estimatedBatterySavePercent;
        this.showGlowOverlay = showGlowOverlay;
        this.previewGlowThemeIndex = previewGlowThemeIndex;
        this.isPreviewingUnappliedProTheme = isPreviewingUnappliedProTheme;
        this.lastTriggerSource = lastTriggerSource;
        this.latestReport = latestReport;
        this.recentReports = recentReports;
        this.isExportingReport = isExportingReport;
    }

    /**
     * Every field takes its default, as a Kotlin caller's LightScreenUiState() does.
     */
    public LightScreenUiState() {
        this(null, null, false, false, 0, 0.0, false, 0, false, null, null, null, false, 8191, null);
    }

    /**
     * Each set mask bit keeps the field from o instead of the argument: bit 1 for config, then
     * doubling in parameter order up to 4096 for isExportingReport. The marker is ignored.
     */
    public static LightScreenUiState copyWithDefaults(
            LightScreenUiState o,
            LightScreenConfig config,
            SensorSnapshot sensorSnapshot,
            boolean isVip,
            boolean isPermanentVip,
            int trialRemaining,
            double estimatedBatterySavePercent,
            boolean showGlowOverlay,
            int previewGlowThemeIndex,
            boolean isPreviewingUnappliedProTheme,
            String lastTriggerSource,
            PostureCalibrationReport latestReport,
            List recentReports,
            boolean isExportingReport,
            int mask,
            Object marker) {
        // Example: mask 4 | 16 = 20 keeps isVip and trialRemaining from o and takes every other
        // field from the arguments.
        if ((mask & 1) != 0) {
            config = o.config;
        }
        if ((mask & 2) != 0) {
            sensorSnapshot = o.sensorSnapshot;
        }
        if ((mask & 4) != 0) {
            isVip = o.isVip;
        }
        if ((mask & 8) != 0) {
            isPermanentVip = o.isPermanentVip;
        }
        if ((mask & 16) != 0) {
            trialRemaining = o.trialRemaining;
        }
        if ((mask & 32) != 0) {
            estimatedBatterySavePercent = o.estimatedBatterySavePercent;
        }
        if ((mask & 64) != 0) {
            showGlowOverlay = o.showGlowOverlay;
        }
        if ((mask & 128) != 0) {
            previewGlowThemeIndex = o.previewGlowThemeIndex;
        }
        if ((mask & 256) != 0) {
            isPreviewingUnappliedProTheme = o.isPreviewingUnappliedProTheme;
        }
        if ((mask & 512) != 0) {
            lastTriggerSource = o.lastTriggerSource;
        }
        if ((mask & 1024) != 0) {
            latestReport = o.latestReport;
        }
        if ((mask & 2048) != 0) {
            recentReports = o.recentReports;
        }
        if ((mask & 4096) != 0) {
            isExportingReport = o.isExportingReport;
        }
        // Since masked values already come from o, calling copy on o is just a way to build the
        // new instance.
        return o.copy(
                config,
                sensorSnapshot,
                isVip,
                isPermanentVip,
                trialRemaining,
                estimatedBatterySavePercent,
                showGlowOverlay,
                previewGlowThemeIndex,
                isPreviewingUnappliedProTheme,
                lastTriggerSource,
                latestReport,
                recentReports,
                isExportingReport);
    }

    /**
     * Arguments go positionally to the primary constructor, so their order must match it exactly;
     * passing isPermanentVip before isVip would swap the two flags.
     */
    public final LightScreenUiState copy(
            final LightScreenConfig config,
            final SensorSnapshot sensorSnapshot,
            final boolean isVip,
            final boolean isPermanentVip,
            final int trialRemaining,
            final double estimatedBatterySavePercent,
            final boolean showGlowOverlay,
            final int previewGlowThemeIndex,
            final boolean isPreviewingUnappliedProTheme,
            final String lastTriggerSource,
            final PostureCalibrationReport latestReport,
            final List recentReports,
            final boolean isExportingReport) {
        return new LightScreenUiState(
                config,
                sensorSnapshot,
                isVip,
                isPermanentVip,
                trialRemaining,
                estimatedBatterySavePercent,
                showGlowOverlay,
                previewGlowThemeIndex,
                isPreviewingUnappliedProTheme,
                lastTriggerSource,
                latestReport,
                recentReports,
                isExportingReport);
    }

    @Override
    public boolean equals(final Object o) {
        // Checks references first, then every field in declaration order, comparing the double
        // with Double.compare so equality agrees with Double.hashCode.
        return this == o || (o instanceof LightScreenUiState && Intrinsics.areEqual(this.config, ((LightScreenUiState) o).config) && Intrinsics.areEqual(this.sensorSnapshot, ((LightScreenUiState) o).sensorSnapshot) && this.isVip == ((LightScreenUiState) o).isVip && this.isPermanentVip == ((LightScreenUiState) o).isPermanentVip && this.trialRemaining == ((LightScreenUiState) o).trialRemaining && Double.compare(this.estimatedBatterySavePercent, ((LightScreenUiState) o).estimatedBatterySavePercent) == 0 && this.showGlowOverlay == ((LightScreenUiState) o).showGlowOverlay && this.previewGlowThemeIndex == ((LightScreenUiState) o).previewGlowThemeIndex && this.isPreviewingUnappliedProTheme == ((LightScreenUiState) o).isPreviewingUnappliedProTheme && Intrinsics.areEqual(this.lastTriggerSource, ((LightScreenUiState) o).lastTriggerSource) && Intrinsics.areEqual(this.latestReport, ((LightScreenUiState) o).latestReport) && Intrinsics.areEqual(this.recentReports, ((LightScreenUiState) o).recentReports) && this.isExportingReport == ((LightScreenUiState) o).isExportingReport);
    }

    public final LightScreenConfig getConfig() {
        return this.config;
    }

    public final double getEstimatedBatterySavePercent() {
        return this.estimatedBatterySavePercent;
    }

    public final String getLastTriggerSource() {
        return this.lastTriggerSource;
    }

    public final PostureCalibrationReport getLatestReport() {
        return this.latestReport;
    }

    public final int getPreviewGlowThemeIndex() {
        return this.previewGlowThemeIndex;
    }

    public final SensorSnapshot getSensorSnapshot() {
        return this.sensorSnapshot;
    }

    public final boolean getShowGlowOverlay() {
        return this.showGlowOverlay;
    }

    public final int getTrialRemaining() {
        return this.trialRemaining;
    }

    public final List<PostureCalibrationReport> getRecentReports() {
        return this.recentReports;
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31, using the same fields as
        // equals so equal states hash alike.
        int hashCode = (((((((((this.config.hashCode() * 31 + this.sensorSnapshot.hashCode()) * 31 + Boolean.hashCode(this.isVip)) * 31 + Boolean.hashCode(this.isPermanentVip)) * 31 + Integer.hashCode(this.trialRemaining)) * 31 + Double.hashCode(this.estimatedBatterySavePercent)) * 31 + Boolean.hashCode(this.showGlowOverlay)) * 31 + Integer.hashCode(this.previewGlowThemeIndex)) * 31 + Boolean.hashCode(this.isPreviewingUnappliedProTheme)) * 31 + this.lastTriggerSource.hashCode()) * 31;
        final PostureCalibrationReport latestReport = this.latestReport;
        // Only latestReport is null-guarded here; it contributes 0 when absent.
        return ((hashCode + ((latestReport == null) ? 0 : latestReport.hashCode())) * 31 + this.recentReports.hashCode()) * 31 + Boolean.hashCode(this.isExportingReport);
    }

    public final boolean isExportingReport() {
        return this.isExportingReport;
    }

    public final boolean isPermanentVip() {
        return this.isPermanentVip;
    }

    public final boolean isPreviewingUnappliedProTheme() {
        return this.isPreviewingUnappliedProTheme;
    }

    public final boolean isVip() {
        return this.isVip;
    }

    @Override
    public String toString() {
        final LightScreenConfig config = this.config;
        final SensorSnapshot sensorSnapshot = this.sensorSnapshot;
        final boolean isVip = this.isVip;
        final boolean isPermanentVip = this.isPermanentVip;
        final int trialRemaining = this.trialRemaining;
        final double estimatedBatterySavePercent = this.estimatedBatterySavePercent;
        final boolean showGlowOverlay = this.showGlowOverlay;
        final int previewGlowThemeIndex = this.previewGlowThemeIndex;
        final boolean isPreviewingUnappliedProTheme = this.isPreviewingUnappliedProTheme;
        final String lastTriggerSource = this.lastTriggerSource;
        final PostureCalibrationReport latestReport = this.latestReport;
        final List recentReports = this.recentReports;
        final boolean isExportingReport = this.isExportingReport;
        return "LightScreenUiState(config=" + config + ", sensorSnapshot=" + sensorSnapshot + ", isVip=" + isVip + ", isPermanentVip=" + isPermanentVip + ", trialRemaining=" + trialRemaining + ", estimatedBatterySavePercent=" + estimatedBatterySavePercent + ", showGlowOverlay=" + showGlowOverlay + ", previewGlowThemeIndex=" + previewGlowThemeIndex + ", isPreviewingUnappliedProTheme=" + isPreviewingUnappliedProTheme + ", lastTriggerSource=" + lastTriggerSource + ", latestReport=" + latestReport + ", recentReports=" + recentReports + ", isExportingReport=" + isExportingReport + ")";
    }

    static {
        // Combines the three model classes' $stable values with bitwise OR, so a bit set in any of
        // them is set here.
        STABLE = LightScreenConfig.$stable | SensorSnapshot.$stable | PostureCalibrationReport.$stable;
    }

    /**
     * Here a set mask bit means "use the default", the reverse of copyWithDefaults. Example: mask
     * 1024 | 2048 = 3072 gives a null latestReport and CollectionsKt.emptyList() for recentReports,
     * with the other fields from the arguments. The nested config and sensor snapshot constructors
     * receive their own masks and a trailing null to fill their defaults.
     */
    public LightScreenUiState(LightScreenConfig config, SensorSnapshot sensorSnapshot, boolean isVip, boolean isPermanentVip, int trialRemaining, double estimatedBatterySavePercent, boolean showGlowOverlay, int previewGlowThemeIndex, boolean isPreviewingUnappliedProTheme, String lastTriggerSource, PostureCalibrationReport latestReport, List recentReports, boolean isExportingReport, int mask, DefaultConstructorMarker defaultConstructorMarker){
        this(
                (mask & 1) != 0 ? new LightScreenConfig() : config, (mask & 2) != 0 ? new SensorSnapshot() : sensorSnapshot, (mask & 4) != 0 ? false : isVip, (mask & 8) != 0 ? false : isPermanentVip, (mask & 16) != 0 ? 0 : trialRemaining, (mask & 32) != 0 ? 6.2 : estimatedBatterySavePercent, (mask & 64) != 0 ? false : showGlowOverlay, (mask & 128) != 0 ? 0 : previewGlowThemeIndex, (mask & 256) != 0 ? false : isPreviewingUnappliedProTheme, (mask & 512) != 0 ? "none" : lastTriggerSource, (mask & 1024) != 0 ? null : latestReport, (mask & 2048) != 0 ? CollectionsKt.emptyList() : recentReports, (mask & 4096) != 0 ? false : isExportingReport
        );
    }
}
