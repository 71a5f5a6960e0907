package com.example.quizer.core.ui.theme

import androidx.compose.runtime.Composable

object AppTheme {
    val colors: AppExtendedColors
        /**
         * Reads the composition local, so this works only inside a composable and follows the
         * nearest provided palette.
         */
        @Composable get() = LocalAppColors.current
}
