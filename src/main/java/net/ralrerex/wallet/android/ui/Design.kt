/*
 * Holds two color palettes and a theme composable that picks one from a ThemeMode. WalletTheme
 * turns the mode into a dark flag, provides the chosen Palette through LocalPalette and builds
 * Material colors, shapes and type from it, so Material widgets and direct palette readers share
 * one set of colors.
 */
package net.ralrerex.wallet.android.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 设计系统:浅/深两套色板(`Palette`)及对应的 Material 主题。
 */

internal val LightPalette = Palette(
    Color(0xFFFFFFFF), Color(0xFF3E3A33), Color(0xFFC2B59B), Color(0xFFB0A283),
    Color(0xFF8A8171), Color(0xFFADADAD), Color(0xFFCFCABF), Color(0xFFE4DECF),
    Color(0xFFEEE9DC), Color(0xFFFDFBF6), Color(0xFFB08A6A)
)
internal val DarkPalette = Palette(
    Color(0xFF14110D), Color(0xFFE9E2D3), Color(0xFFC9BC9F), Color(0xFFD8CCAF),
    Color(0xFFA69D8B), Color(0xFF7E786C), Color(0xFF5C564A), Color(0xFF3B352B),
    Color(0xFF2E2921), Color(0xFF1B1712), Color(0xFFC89B76)
)

/**
 * Static local: a change recomposes the whole provided subtree rather than only its readers, and
 * outside WalletTheme it yields LightPalette.
 */
internal val LocalPalette = staticCompositionLocalOf<Palette> { LightPalette }

internal val ContentMaxWidth = 600.dp

/**
 * Read-tracked local that defaults to SYSTEM wherever nothing provides it.
 */
internal val LocalThemeMode = compositionLocalOf { ThemeMode.SYSTEM }
/**
 * Defaults to a no-op, so calling it without a provider changes nothing.
 */
internal val LocalSetThemeMode = staticCompositionLocalOf<(ThemeMode) -> Unit> { {} }

@Composable
internal fun WalletTheme(mode: ThemeMode = ThemeMode.SYSTEM, content: @Composable () -> Unit) {
    // SYSTEM follows the device dark setting at each recomposition, while LIGHT and DARK ignore
    // it.
    val dark = when (mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // One flag drives both the palette and the color scheme, keeping them in step.
    val pal = if (dark) DarkPalette else LightPalette
    CompositionLocalProvider(LocalPalette provides pal) {
        // Dark mode uses the palette background as onPrimary, and light mode uses white.
        // Typography copies only displayLarge and titleLarge from the surrounding theme, and every
        // other style keeps the Typography defaults.
        MaterialTheme(
            colorScheme = if (dark) darkColorScheme(
                primary = pal.gold,
                surface = pal.bg,
                background = pal.bg,
                onPrimary = pal.bg,
                onSurface = pal.fg,
                onBackground = pal.fg,
                outline = pal.line
            ) else lightColorScheme(
                primary = pal.gold,
                surface = pal.bg,
                background = pal.bg,
                onPrimary = Color.White,
                onSurface = pal.fg,
                onBackground = pal.fg,
                outline = pal.line
            ),
            shapes = androidx.compose.material3.Shapes(
                small = RoundedCornerShape(Radius.chip),
                medium = RoundedCornerShape(Radius.card),
                large = RoundedCornerShape(Radius.dialog)
            ),
            typography = Typography(
                displayLarge = MaterialTheme.typography.displayLarge.copy(fontSize = 42.sp),
                titleLarge = MaterialTheme.typography.titleLarge.copy(fontSize = 18.sp, letterSpacing = 4.sp)
            )
        ) { content() }
    }
}
