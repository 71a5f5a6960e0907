/*
 * Draws a 22 dp heart that shows favorite state: filled and tinted with the theme's error color
 * when set, outlined and tinted onSurfaceVariant when not.
 */
package com.example.quizer.feature.quiz

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun FavoriteIcon(isFavorite: Boolean) {
    // The content description stays "Favorite" in both states, so screen readers hear no change on
    // toggle.
    Icon(
        imageVector = if (isFavorite) Icons.Default.Favorite
        else Icons.Outlined.FavoriteBorder,
        contentDescription = "Favorite",
        modifier = Modifier.size(22.dp),
        tint = if (isFavorite) MaterialTheme.colorScheme.error
        else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
