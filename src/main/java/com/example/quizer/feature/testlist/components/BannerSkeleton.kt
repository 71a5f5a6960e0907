/*
 * Holds the banner's space with a full-width box of the given height, painted top to bottom from
 * the theme's higher surface-container colour to its plain one.
 */
package com.example.quizer.feature.testlist.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp

/**
 * Full-width placeholder of the banner's height while the subject header loads.
 */
@Composable
fun BannerSkeleton(height: Dp) {
    // Colours are read from MaterialTheme as it composes, so the gradient follows the active
    // scheme.
    Box(
        Modifier
            .fillMaxWidth()
            .height(height)
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.surfaceContainerHigh,
                        MaterialTheme.colorScheme.surfaceContainer
                    )
                )
            )
    )
}
