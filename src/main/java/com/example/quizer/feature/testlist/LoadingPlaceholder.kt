/*
 * Draws a static stack of rounded blocks in surfaceContainerHigh, with no parameters, animation or
 * state, so every call looks the same.
 */
package com.example.quizer.feature.testlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.quizer.core.ui.theme.Dimens

/**
 * Three blank cards in the shape of exam set cards while a tab's sets load.
 */
@Composable
internal fun LoadingPlaceholder() {
    // Padding and the 12dp spacing are applied once on this column, so all three blocks share the
    // same insets and gaps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Always three blocks of a fixed 110dp height, whatever number of sets later arrives.
        repeat(3) {
            // A plain Box with a shaped background rather than a Surface, so the blocks take no
            // clicks.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceContainerHigh,
                        RoundedCornerShape(Dimens.RadiusSmall)
                    )
            )
        }
    }
}
