/*
 * Holds one palette of colors beyond the Material scheme: status sets with on, container and soft
 * variants, premium accents, decorative, shadow and bar colors, plus a dark flag; AppTheme reads
 * it from LocalAppColors.current.
 */
package com.example.quizer.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * No property has a default, so each palette must give every color; being a data class, copy can
 * derive variants.
 */
data class AppExtendedColors(
    // Status (дополняют стандартные Material цвета)
    val success: Color,
    val onSuccess: Color,
    val successContainer: Color,
    val onSuccessContainer: Color,
    val successSoft: Color,
    val warning: Color,
    val onWarning: Color,
    val warningContainer: Color,
    val onWarningContainer: Color,
    val warningSoft: Color,
    val info: Color,
    val onInfo: Color,
    val infoContainer: Color,
    val onInfoContainer: Color,
    val infoSoft: Color,
    val errorSoft: Color,

    // Premium / Accent
    val premium: Color,
    val onPremium: Color,
    val premiumContainer: Color,
    val onPremiumContainer: Color,

    // Декоративные
    val streak: Color,
    val divider: Color,

    // Тени
    val shadowSpot: Color,
    val shadowAmbient: Color,
   val shadow: Color,

    val cardStripBgCompleted: Color,
    val statusBarBg: Color,
    val onStatusBar: Color,
    val topBarBg: Color,
    val onTopBar: Color,
    val navBarBg: Color,
    val onNavBar: Color,
    val isDark: Boolean
)
