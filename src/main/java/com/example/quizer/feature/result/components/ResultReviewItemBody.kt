/*
 * Draws the inside of one numbered review chip: a centred one-based number whose colour follows
 * the answer status and whose weight marks selection, plus a ring when the chip is selected. It
 * fills the size its caller gives it and sets no background or shape of its own, so those come
 * from the enclosing chip.
 */
package com.example.quizer.feature.result.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.theme.AppTheme

/**
 * The one-based number inside a review chip, in the "on" colour of the chip's status; the selected
 * chip gets a surface-coloured ring.
 */
@Composable
internal fun ResultReviewItemBody(
    isSelected: Boolean,
    isCorrect: Boolean,
    isWrong: Boolean,
    idx: Int
) {
    // The ring is chained through then, so an unselected chip adds an empty modifier and nothing
    // else changes in the chain.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (isSelected) Modifier.border(2.dp, MaterialTheme.colorScheme.surface, CircleShape)
                else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // idx is zero-based, so idx 0 is shown as "1".
        Text(
            text = "${idx + 1}",
            color = when {
                // isCorrect is checked first, so if both flags are true the number takes the
                // success "on" colour; with neither flag it falls back to onSurface.
                isCorrect -> AppTheme.colors.onSuccess
                isWrong -> MaterialTheme.colorScheme.onError
                else -> MaterialTheme.colorScheme.onSurface
            },
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold
        )
    }
}
