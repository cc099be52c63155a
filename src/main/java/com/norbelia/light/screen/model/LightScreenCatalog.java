/*
 * Fixed presets for the light screen: sensitivity levels, glow themes and keep-screen-on choices,
 * held in constant lists on a singleton. The by-index lookups clamp out-of-range indexes to the
 * nearest end instead of throwing.
 */
package com.norbelia.light.screen.model;

import com.norbelia.light.screen.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class LightScreenCatalog {
    public static final int $stable = 0;
    public static final LightScreenCatalog INSTANCE = new LightScreenCatalog();
    /**
     * Each level's first argument equals its position in the list, matching the index that
     * sensitivityByIndex resolves. The trailing flag is true only for the last two entries.
     */
    private static final List<SensitivityLevel> sensitivityLevels = CollectionsKt.listOf(
            new SensitivityLevel(0, "ultra", R.string.ultra_label, R.string.ultra_summary, 1.2f, 15, 75, 35, 0.14f, 1, 0, false),
            new SensitivityLevel(1, "standard", R.string.standard_label, R.string.standard_summary, 2.0f, 25, 65, 25, 0.1f, 2, 0, false),
            new SensitivityLevel(2, "steady", R.string.steady_label, R.string.steady_summary, 3.2f, 35, 60, 20, 0.08f, 2, 4, false),
            new SensitivityLevel(3, "gentle_pro", R.string.gentle_pro_label, R.string.gentle_pro_summary, 1.8f, 25, 68, 22, 0.07f, 3, 6, true),
            new SensitivityLevel(4, "custom_pro", R.string.custom_pro_label, R.string.custom_pro_summary, 2.4f, 20, 70, 28, 0.05f, 3, 8, true));
    /**
     * As with the levels, each theme's first argument equals its list position, and only the last
     * two themes have the trailing flag set.
     */
    private static final List<GlowTheme> glowThemes = CollectionsKt.listOf(
            new GlowTheme(0, "amber_glow", R.string.amber_glow, 4294942720L, 4294959234L, false),
            new GlowTheme(1, "aurora_mint", R.string.aurora_mint, 4278239141L, 4289200107L, false),
            new GlowTheme(2, "daylight_white", R.string.daylight_white, 4287669422L, 4293718001L, false),
            new GlowTheme(3, "cyber_blue", R.string.cyber_blue, 4278235391L, 4286634239L, true),
            new GlowTheme(4, "sunset_orange", R.string.sunset_orange, 4294929664L, 4294955392L, true));
    private static final List<Integer> keepScreenOnOptions = CollectionsKt.listOf(10, 15, 30, 60);

    private LightScreenCatalog() {
    }

    public final List<GlowTheme> getGlowThemes() {
        return glowThemes;
    }

    public final List<Integer> getKeepScreenOnOptions() {
        return keepScreenOnOptions;
    }

    public final List<SensitivityLevel> getSensitivityLevels() {
        return sensitivityLevels;
    }

    public final GlowTheme glowThemeByIndex(int index) {
        List<GlowTheme> list = glowThemes;
        // Clamping means index -3 yields theme 0 and index 9 yields the last theme, index 4.
        return list.get(RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(list)));
    }

    /**
     * With start 22 and end 6 the range wraps, so hour 0 gives true and 12 gives false. With start
     * 6 and end 22, hour 6 is inside and 22 is not, because the end is exclusive.
     */
    public final boolean isTimeInNightSchedule(int hour, int start, int end) {
        // Equal bounds describe an empty schedule, so no hour matches.
        if (start == end) {
            return false;
        }
        // A start after the end means the range wraps past midnight
        return start < end ? start <= hour && hour < end : hour >= start || hour < end;
    }

    public final SensitivityLevel sensitivityByIndex(int index) {
        List<SensitivityLevel> list = sensitivityLevels;
        // Same clamping as glowThemeByIndex: -1 maps to level 0 and 7 to level 4.
        return list.get(RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(list)));
    }
}
