/*
 * Immutable snapshot of the light-screen settings; every field has a default, so calling the
 * constructor with no arguments gives a complete starting configuration, and copy changes single
 * fields.
 */
package com.norbelia.light.screen.model

/**
 * By default the schedule start hour (23) is later than the end hour (7), and clockStyleId takes
 * the id of WakeClockStyle.ANALOG.
 */
data class LightScreenConfig(
    val serviceActive: Boolean = false,
    val raiseToWakeEnabled: Boolean = true,
    val flipGestureEnabled: Boolean = true,
    val sensitivityLevel: Int = 1,
    val pocketProtectionEnabled: Boolean = false,
    val landscapeLockEnabled: Boolean = false,
    val scheduleEnabled: Boolean = false,
    val scheduleStartHour: Int = 23,
    val scheduleEndHour: Int = 7,
    val glowEffectEnabled: Boolean = true,
    val glowThemeIndex: Int = 0,
    val clockStyleId: Int = WakeClockStyle.ANALOG.id,
    val vibrateFeedbackEnabled: Boolean = true,
    val keepScreenOnSec: Int = 15,
    val wakeTriggerCount: Int = 0,
)
