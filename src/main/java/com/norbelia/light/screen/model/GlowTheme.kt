/*
 * Immutable glow theme entry holding an id, code, name resource, two colors and a pro flag.
 */
package com.norbelia.light.screen.model

data class GlowTheme(
    val id: Int,
    val code: String,
    val nameRes: Int,
    val colorHex: Long,
    val accentHex: Long,
    val isPro: Boolean,
)
