/*
 * Checks LightScreenCatalog's index lookups, its night-schedule window test and WakeClockStyle's
 * id lookup from Java. The Kotlin object is reached through INSTANCE and the companion through
 * Companion.
 */
package com.norbelia.light.screen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LightScreenCatalogTest {
    private final LightScreenCatalog catalog = LightScreenCatalog.INSTANCE;

    @Test
    public void lookupsClampToTheCatalogEnds() {
        // Out-of-range indexes clamp: -3 gives the first entry, id 0, and 9 gives the last, id 4.
        assertEquals(0, catalog.glowThemeByIndex(-3).getId());
        assertEquals(4, catalog.glowThemeByIndex(9).getId());
        assertEquals(2, catalog.glowThemeByIndex(2).getId());
        assertEquals(0, catalog.sensitivityByIndex(-1).getId());
        assertEquals(4, catalog.sensitivityByIndex(7).getId());
    }

    @Test
    public void nightScheduleIsPlainWrappingOrEmpty() {
        // The start is inclusive and the end exclusive: 360 is inside 360..1320, but 1320 is not.
        assertTrue(catalog.isTimeInNightSchedule(360, 360, 1320));
        assertFalse(catalog.isTimeInNightSchedule(1320, 360, 1320));
        // A start above the end wraps past the top, so 30 and 1400 lie inside 1320..360 and 720
        // lies outside. Equal bounds make an empty window.
        assertTrue(catalog.isTimeInNightSchedule(30, 1320, 360));
        assertTrue(catalog.isTimeInNightSchedule(1400, 1320, 360));
        assertFalse(catalog.isTimeInNightSchedule(720, 1320, 360));
        assertFalse(catalog.isTimeInNightSchedule(5, 5, 5));
    }

    @Test
    public void clockStyleFromIdFallsBackToAnalog() {
        assertEquals(WakeClockStyle.DIGITAL, WakeClockStyle.Companion.fromId(1));
        assertEquals(WakeClockStyle.ANALOG, WakeClockStyle.Companion.fromId(0));
        assertEquals(WakeClockStyle.ANALOG, WakeClockStyle.Companion.fromId(5));
    }
}
