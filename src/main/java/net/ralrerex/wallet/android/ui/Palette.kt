package net.ralrerex.wallet.android.ui

import androidx.compose.ui.graphics.Color

/**
 * Semantic palette: colors grouped by role.
 */
data class Palette(
    val bg: Color,       // background
    val fg: Color,       // foreground
    val gold: Color,
    val goldDeep: Color,
    val gray: Color,
    val mute: Color,
    val faint: Color,
    val line: Color,
    val line2: Color,
    val tint: Color,
    val warn: Color,     // warning
)
