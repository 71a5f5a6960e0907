package com.example.quizer.core.ui.theme

import androidx.compose.material3.Typography

/**
 * Material's default type scale; the theme applies it and some cards read it directly.
 */
val typography = Typography()
