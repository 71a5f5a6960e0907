package com.example.quizer

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.toArgb
import com.example.quizer.core.ui.theme.AppExtendedColors

/**
 * Applies status & navigation bar colors.
 */
fun applySystemBarStyles(
    activity: ComponentActivity,
    appColors: AppExtendedColors,
    isDark: Boolean
) {
    val navBgArgb = appColors.navBarBg.toArgb()
    val statusBgArgb = appColors.statusBarBg.toArgb()

    val onStatusArgb = appColors.onStatusBar.toArgb()
    // Takes the red, green and blue bytes from packed ARGB; alpha is ignored. For 0xFFFFFFFF each
    // channel is 255.
    val onStatusR = (onStatusArgb shr 16) and 0xFF
    val onStatusG = (onStatusArgb shr 8) and 0xFF
    val onStatusB = onStatusArgb and 0xFF

    // ── Status bar ────────────────────────────────────────────────────────
    val statusScrimArgb = statusBgArgb

    // Calculate luminance of the status bar content color (onStatusBar)
    val luminance = (0.2126 * onStatusR + 0.7152 * onStatusG + 0.0722 * onStatusB) / 255.0

    // A bright content color needs the dark style (light icons),
    // a dark content color needs the light style (dark icons).
    val statusBarStyle = if (luminance > 0.5) {
        // Content color is bright -> dark style
        SystemBarStyle.dark(statusScrimArgb)
    } else {
        // Content color is dark -> light style
        SystemBarStyle.light(statusScrimArgb, statusScrimArgb)
    }

    // ── Navigation bar ────────────────────────────────────────────────────
    val navBarStyle = if (isDark) {
        // The navigation bar follows the theme flag, not the luminance of its content color.
        SystemBarStyle.dark(navBgArgb)
    } else {
        // Passing the same color as both scrim arguments gives the bar one fixed color.
        SystemBarStyle.light(navBgArgb, navBgArgb)
    }

    // A second call replaces the styles set during onCreate.
    activity.enableEdgeToEdge(
        statusBarStyle = statusBarStyle,
        navigationBarStyle = navBarStyle
    )
}
