/*
 * Defines the light and dark sets of extra theme colors that sit beside the Material scheme, and
 * exposes them to Compose through a composition local. Bar colors start as packed ARGB Int values
 * and are wrapped with Color(Int) when the two AppExtendedColors instances are built, while the
 * other roles reuse tokens declared elsewhere. ProvideAppColors installs one of the two sets, and
 * content below it reads LocalAppColors.current.
 */
package com.example.quizer.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * These hex literals exceed the Int range, so Kotlin types them as Long; toInt keeps the same 32
 * ARGB bits as an Int, and Color(Int) reads them back unchanged.
 */
val LightStatusBarColor   = 0xFF131313.toInt()
/**
 * The foreground colors for both bars hold the same value in the light and dark sets, so only the
 * bar backgrounds differ between themes.
 */
val LightOnStatusBarColor = 0xFFFFFFFF.toInt()

val DarkStatusBarColor    = 0xFF0B0F19.toInt()
val DarkOnStatusBarColor  = 0xFFFFFFFF.toInt()

val LightTopBarColor      = 0xFF181B20.toInt()
val LightOnTopBarColor    = 0xFFFFFFFF.toInt()

val DarkTopBarColor       = 0xFF0F172A.toInt()
val DarkOnTopBarColor     = 0xFFFFFFFF.toInt()

/**
 * Several roles share one token here, e.g. premium uses the tertiary set and cardStripBgCompleted
 * uses successSoft, so changing that token changes both.
 */
val LightAppColors = AppExtendedColors(
    success = LightSuccess,
    onSuccess = LightOnSuccess,
    successContainer = LightSuccessContainer,
    onSuccessContainer = LightOnSuccessContainer,
    successSoft = LightSuccessSoft,

    warning = LightWarning,
    onWarning = LightOnWarning,
    warningContainer = LightWarningContainer,
    onWarningContainer = LightOnWarningContainer,
    warningSoft = LightWarningSoft,

    info = LightInfo,
    onInfo = LightOnInfo,
    infoContainer = LightInfoContainer,
    onInfoContainer = LightOnInfoContainer,
    infoSoft = LightInfoSoft,

    errorSoft = LightErrorSoft,

    premium = LightTertiary,
    onPremium = LightOnTertiary,
    premiumContainer = LightTertiaryContainer,
    onPremiumContainer = LightOnTertiaryContainer,

    streak = LightWarning,

    shadowSpot = LightShadow,
    shadowAmbient = LightScrim,
    shadow = LightShadow,
    divider = LightShadow,

    cardStripBgCompleted = LightSuccessSoft,

    statusBarBg = Color(LightStatusBarColor),
    onStatusBar = Color(LightOnStatusBarColor),

    topBarBg = Color(LightTopBarColor),
    onTopBar = Color(LightOnTopBarColor),

    navBarBg = Color(LightNavBarColor),

    onNavBar = LightOnSurface,


    isDark = false
)

/**
 * Mirrors LightAppColors role for role with the Dark tokens, including the shared ones: streak
 * equals warning, and shadow and divider equal shadowSpot. isDark lets readers branch on the theme
 * without comparing colors.
 */
val DarkAppColors = AppExtendedColors(
    success = DarkSuccess,
    onSuccess = DarkOnSuccess,
    successContainer = DarkSuccessContainer,
    onSuccessContainer = DarkOnSuccessContainer,
    successSoft = DarkSuccessSoft,

    warning = DarkWarning,
    onWarning = DarkOnWarning,

    warningContainer = DarkWarningContainer,
    onWarningContainer = DarkOnWarningContainer,
    warningSoft = DarkWarningSoft,

    info = DarkInfo,
    onInfo = DarkOnInfo,
    infoContainer = DarkInfoContainer,
    onInfoContainer = DarkOnInfoContainer,
    infoSoft = DarkInfoSoft,

    errorSoft = DarkErrorSoft,

    premium = DarkTertiary,
    onPremium = DarkOnTertiary,
    premiumContainer = DarkTertiaryContainer,
    onPremiumContainer = DarkOnTertiaryContainer,

    streak = DarkWarning,

    shadowSpot = DarkShadow,
    shadowAmbient = DarkScrim,
    shadow = DarkShadow,
    divider = DarkShadow,

    cardStripBgCompleted = DarkSuccessSoft,

    statusBarBg = Color(DarkStatusBarColor),
    onStatusBar = Color(DarkOnStatusBarColor),

    topBarBg = Color(DarkTopBarColor),
    onTopBar = Color(DarkOnTopBarColor),

    navBarBg = Color(DarkNavBarColor),

    onNavBar = DarkOnSurface,


    isDark = true
)

/**
 * Composables read outside any ProvideAppColors get LightAppColors. Because the local is static,
 * swapping the provided value recomposes all of the provided content instead of only the tracked
 * reads, which suits a value that changes only with the theme.
 */
val LocalAppColors = staticCompositionLocalOf { LightAppColors }

@Composable
fun ProvideAppColors(
    colors: AppExtendedColors,
    content: @Composable () -> Unit
) {
    // Only LocalAppColors is set here, so content sees the given set whatever MaterialTheme
    // surrounds it.
    CompositionLocalProvider(
        LocalAppColors provides colors,
        content = content
    )
}
