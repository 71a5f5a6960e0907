package com.example.quizer.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object AppTheme {
    val colors: AppExtendedColors
        /**
         * Reads the composition local, so this works only inside a composable and follows the
         * nearest provided palette.
         */
        @Composable get() = LocalAppColors.current

    // Chip accent and the text drawn on it, taken from the palette's info pair.
    val accentBlue: Color
        @Composable get() = LocalAppColors.current.info

    val white: Color
        @Composable get() = LocalAppColors.current.onInfo
}
