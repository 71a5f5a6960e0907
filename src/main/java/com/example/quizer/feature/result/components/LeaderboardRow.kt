/*
 * Draws one leaderboard entry as a rounded card with the rank, the avatar, the name, and the score
 * and time taken. When the entry belongs to the current user, the card gets a different
 * background, a primary-coloured border and a "You" label under the name.
 */
package com.example.quizer.feature.result.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.ui.components.InitialAvatar
import com.example.quizer.core.ui.components.eliteLightShadow
import com.example.quizer.domain.model.LeaderboardEntry

@Composable
fun LeaderboardRow(
    entry: LeaderboardEntry,
    modifier: Modifier = Modifier,
) {
    // Background and border colours both depend on isCurrentUser, so the current user's card
    // stands out from the other rows in two ways.
    val rowBg = if (entry.isCurrentUser) MaterialTheme.colorScheme.surfaceContainer
                else MaterialTheme.colorScheme.surface
    val rowBorder = if (entry.isCurrentUser) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outlineVariant

    // Modifier order matters here. The outer padding comes first, so the 16dp and 6dp gaps sit
    // outside the card. The shadow is applied before the clip so that clipping does not cut it
    // away. The border uses the same 12dp shape, so it follows the clipped rounded corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .eliteLightShadow(4)
            .clip(RoundedCornerShape(12.dp))
            .border(0.5.dp, rowBorder, RoundedCornerShape(12.dp)),
        color = rowBg,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Rank
            Text(
                "#${entry.rank}",
                modifier = Modifier.width(36.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black
            )

            // Avatar
            InitialAvatar(
                name = entry.userName,
                size = 38.dp,
                // Relative picture paths are resolved against the server base
                imageUrl = entry.profilePic?.let {
                    // The check is a plain prefix match, so both http and https addresses pass
                    // through unchanged. A path such as "/img/a.png" becomes SERVER_BASE +
                    // "/img/a.png". A null profilePic gives a null imageUrl.
                    if (it.startsWith("http")) it else NetworkClient.SERVER_BASE + it
                }
            )

            Spacer(Modifier.width(12.dp))

            // Name + "You" label
            Column(modifier = Modifier.weight(1f)) {
                // The name column has weight 1f and this text is limited to one ellipsized line. A
                // long name therefore gets cut off instead of pushing the score column out of the
                // row.
                Text(
                    entry.userName,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (entry.isCurrentUser) {
                    Text(
                        "You",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // Score + time
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "${entry.score} pts",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
                // The seconds value goes through formatTimeSeconds and is shown under the score in
                // a smaller, muted style.
                Text(
                    formatTimeSeconds(entry.timeTakenSeconds),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
