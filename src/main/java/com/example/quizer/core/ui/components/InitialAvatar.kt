/*
 * Draws a circular avatar by clipping a Box filled with primaryContainer, then choosing between a
 * loaded picture, initials and a fallback icon. Coil's AsyncImage loads the picture and crops it
 * to fill the circle. The initials and the icon scale with the size parameter.
 */
package com.example.quizer.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Round avatar: the picture when imageUrl is set, otherwise up to two initials of name ("Ada
 * Lovelace" gives "AL"), or a person icon for a blank name. Clickable only with an onClick.
 */
@Composable
fun InitialAvatar(
    name: String,
    size: Dp,
    imageUrl: String?,
    onClick: (() -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primaryContainer)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // Splits on runs of whitespace, then takes the uppercased first letter of the first two
        // words. For example, "  grace  brewster hopper" gives "GB". This is computed even when a
        // picture is shown.
        val initials = name.trim().split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .take(2)
            .joinToString("") { it.first().uppercase() }
        // A null or blank URL falls through to the initials.
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else if (initials.isNotEmpty()) {
            // The font size is 40% of the avatar size, so a 40 dp avatar gets 16 sp text.
            Text(
                text = initials,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = (size.value * 0.4f).sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            // The icon takes 60% of the avatar, so it is 24 dp in a 40 dp avatar.
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = null,
                modifier = Modifier.size(size * 0.6f),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }
}
