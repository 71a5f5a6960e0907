/*
 * Draws a fixed semibold section label in the muted onSurfaceVariant colour; it takes no
 * parameters, so its text and look never change with the chapter chosen.
 */
package com.example.quizer.feature.testlist

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Label between the chapter chips and the selected chapter's sets.
 */
@Composable
internal fun ChapterHeader() {
    // The 16dp side padding matches the side inset the loading placeholder uses for its cards.
    Text(
        text = "Chapter Tests",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 4.dp)
    )
}
