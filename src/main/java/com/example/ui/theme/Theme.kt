/*
 * Holds two fixed Material 3 palettes, one dark and one light, plus extra colors derived from
 * whichever palette is active, and the theme composable that applies one. The composable picks a
 * palette from darkTheme, tints the system bars to its background, then passes the palette and
 * Typography to MaterialTheme. The extension getters switch their results on which palette they
 * are read from.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Its background must stay DarkBackground, because isDark compares against that value to tell the
 * two palettes apart.
 */
private val DarkColorScheme = darkColorScheme(
    primary = OrangePrimary,
    onPrimary = Color.White,
    primaryContainer = OrangeContainerDark,
    onPrimaryContainer = OrangeGlow,
    secondary = OrangeSecondary,
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF332014),
    onSecondaryContainer = Color(0xFFFFCCAA),
    background = DarkBackground,
    onBackground = TextPrimaryDark,
    surface = DarkSurface,
    onSurface = TextPrimaryDark,
    surfaceVariant = DarkSurfaceElevated,
    onSurfaceVariant = TextSecondaryDark,
    error = ErrorRed,
    onError = Color.White,
    outline = Color(0x33FFFFFF),
    outlineVariant = DarkBorder
)

/**
 * Its background must differ from DarkBackground, or every derived getter would return its dark
 * variant.
 */
private val LightColorScheme = lightColorScheme(
    primary = OrangePrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFE5D9),
    onPrimaryContainer = Color(0xFF6B2000),
    secondary = OrangeDark,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE0D0),
    onSecondaryContainer = Color(0xFF4A1500),
    background = LightBackground,
    onBackground = TextPrimaryLight,
    surface = LightSurface,
    onSurface = TextPrimaryLight,
    surfaceVariant = LightSurfaceElevated,
    onSurfaceVariant = TextSecondaryLight,
    error = ErrorRed,
    onError = Color.White,
    outline = Color(0x22000000),
    outlineVariant = LightBorder
)

/**
 * Dark mode is detected by comparing the background to DarkBackground, so it is true only while
 * the background equals that color. The getters below depend on it, and a light scheme given that
 * background would pick dark card and text colors.
 */
val ColorScheme.isDark: Boolean @Composable get() = background == DarkBackground
/**
 * Each getter resolves isDark on every read, so cardBackground is 0xFF161616 with the dark palette
 * and plain white with the light one.
 */
val ColorScheme.cardBackground: Color @Composable get() = if (isDark) Color(0xFF161616) else Color(0xFFFFFFFF)
val ColorScheme.cardSecondaryBackground: Color @Composable get() = if (isDark) Color(0xFF1C1C1C) else Color(0xFFF2F2F2)
/**
 * Borders are low-alpha tints over whatever lies beneath, 6% white on dark and 8% black on light,
 * not solid colors.
 */
val ColorScheme.subtleBorder: Color @Composable get() = if (isDark) Color.White.copy(alpha = 0.06f) else Color.Black.copy(alpha = 0.08f)
/**
 * Dark text here is pure white, not TextPrimaryDark, which the dark palette uses for onBackground
 * and onSurface.
 */
val ColorScheme.textPrimary: Color @Composable get() = if (isDark) Color.White else TextPrimaryLight
val ColorScheme.textSecondary: Color @Composable get() = if (isDark) TextSecondaryDark else TextSecondaryLight
val ColorScheme.sliderInactiveTrack: Color @Composable get() = if (isDark) Color(0xFF282828) else Color(0xFFE2E2E2)
val ColorScheme.bottomSheetBackground: Color  @Composable get() = if (isDark) DarkSurface else LightSurface

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false, // Not read; the fixed palettes always apply
    content: @Composable () -> Unit
) {
    // With the default darkTheme of true, the dark palette applies unless a caller passes false.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    val view = LocalView.current
    // Edit mode covers layout previews, where there is no Activity window to recolor.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar colors follow every change
        // of darkTheme.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
            val insetsController = WindowCompat.getInsetsController(window, view)
            // Light bar appearance draws dark icons, which are wanted only over the light
            // background.
            insetsController.isAppearanceLightStatusBars = !darkTheme
            insetsController.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
