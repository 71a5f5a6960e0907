/*
 * Collects spacing, corner radius, icon, elevation and component height sizes as fixed Dp values
 * in one object, so layouts share named sizes instead of literal numbers.
 */
package com.example.quizer.core.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Dimens {
    /**
     * Padding steps run 4, 8, 16, 24, 32 dp, each a multiple of 4 dp.
     */
    val PaddingMicro: Dp = 4.dp

    val PaddingSmall: Dp = 8.dp

    val PaddingMedium: Dp = 16.dp

    val PaddingLarge: Dp = 24.dp

    val PaddingExtraLarge: Dp = 32.dp

    val RadiusSmall: Dp = 8.dp

    val RadiusMedium: Dp = 12.dp

    val RadiusLarge: Dp = 18.dp

    val RadiusExtraLarge: Dp = 28.dp

    val IconSmall: Dp = 16.dp

    val IconMedium: Dp = 24.dp

    val IconLarge: Dp = 32.dp

    val ElevationNone: Dp = 0.dp

    val ElevationLow: Dp = 2.dp

    val ElevationMedium: Dp = 6.dp

    val ElevationHigh: Dp = 12.dp

    val ElevationGlass: Dp = 24.dp

    val ButtonHeight: Dp = 48.dp

    val CardMinHeight: Dp = 120.dp

    val TopBarHeight: Dp = 56.dp
}
