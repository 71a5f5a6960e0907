/*
 * Draws a fixed-height, clickable card that summarizes one Subject's progress. The subject id is
 * turned into an accent colour, the completed/total set counts are turned into a clamped fraction,
 * and that fraction is animated. All of these feed the header badge, the slanted progress bar, the
 * percentage label and the bottom button. Nothing is kept between recompositions except the
 * remembered colour index and the animation state, both of which belong to the subject shown.
 */
package com.example.quizer.feature.home.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Path
import coil.compose.AsyncImage
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.ui.components.eliteCardShadow
import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.ui.theme.Dimens
import com.example.quizer.core.ui.theme.typography
import com.example.quizer.domain.model.Subject

@Composable
fun SubjectCard(subject: Subject, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val premiumColor = AppTheme.colors.premium
    val infoColor = AppTheme.colors.info
    val successColor = AppTheme.colors.success
    val warningColor = AppTheme.colors.warning
    val errorColor = MaterialTheme.colorScheme.error

    // The index is recomputed only when the id changes. A non-numeric id falls back to 0. A
    // negative numeric id gives a negative remainder, such as "-7" giving -1, which, like 5, lands
    // in the else branch.
    val idx = remember(subject.id) { (subject.id.toIntOrNull() ?: 0) % 6 }
    // Each branch pairs a colour with itself, so every gradient built from accentStart and
    // accentEnd below draws as a single colour.
    val (accentStart, accentEnd) = when (idx) {
        0 -> premiumColor to premiumColor
        1 -> infoColor to infoColor
        2 -> successColor to successColor
        3 -> warningColor to warningColor
        4 -> errorColor to errorColor
        else -> premiumColor to premiumColor
    }

    // Dividing only when setCount is positive avoids a zero divisor, and clamping keeps a
    // completedCount above setCount at a full bar. For example, 3 of 4 gives 0.75.
    val progress = if (subject.setCount > 0) (subject.completedCount.toFloat() / subject.setCount).coerceIn(0f, 1f)
    else 0f
    // The bar follows this one-second animated value, while the percentage text reads progress
    // directly, so the number is final before the bar finishes moving. The label only names the
    // animation for tooling.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(durationMillis = 1000, easing = FastOutSlowInEasing),
        label = "progress_${subject.id}"
    )

    // Because clickable comes before height, the whole 200dp card, including the Practice strip,
    // which has no handler of its own, triggers onClick.
    Surface(
        modifier = modifier
            .eliteCardShadow(8)
            .clickable { onClick() }
            .height(200.dp),
        shape = RoundedCornerShape(Dimens.RadiusMedium),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.85f))
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // This canvas matches the header box's size and is drawn before the Row, so the
                // two faint circles sit behind the icon and the badge. Their centres lie past the
                // right/top and left/bottom edges, so only arcs fall inside the box.
                Canvas(modifier = Modifier.matchParentSize()) {
                    val w = size.width
                    val h = size.height
                    drawCircle(
                        color = accentStart.copy(alpha = 0.05f),
                        radius = w * 0.6f,
                        center = Offset(w * 1.05f, -10f)
                    )
                    drawCircle(
                        color = accentEnd.copy(alpha = 0.04f),
                        radius = w * 0.35f,
                        center = Offset(-15f, h * 1.1f)
                    )
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .background(
                                Brush.linearGradient(
                                    listOf(accentStart.copy(alpha = 0.15f), accentEnd.copy(alpha = 0.1f))
                                ),
                                RoundedCornerShape(10.dp)
                            )
                            .border(0.5.dp, accentStart.copy(alpha = 0.3f), RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // A null or blank iconUrl shows the tinted Book icon. Otherwise the path
                        // is appended to SERVER_BASE by plain string concatenation with no
                        // separator added.
                        if (!subject.iconUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = NetworkClient.SERVER_BASE + subject.iconUrl,
                                contentDescription = subject.name,
                                modifier = Modifier.size(22.dp),
                                contentScale = ContentScale.Fit
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Outlined.Book,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = accentStart
                            )
                        }
                    }
                    Box(
                        modifier = Modifier
                            .background(accentStart.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
                            .border(0.5.dp, accentStart.copy(alpha = 0.25f), RoundedCornerShape(20.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        // This shows the raw counts, so it can read more than the clamped
                        // percentage, such as "5/4" beside "100%".
                        Text(
                            "${subject.completedCount}/${subject.setCount}",
                            color = accentStart,
                            style = typography.labelMedium,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                subject.name,
                style = typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(Dimens.PaddingMicro))

            Text(
            "${subject.chapterCount} Chapters",
                style = typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // The weighted spacer takes up the leftover height of the fixed-size card, which pins
            // the progress row and the button to the bottom. heightIn keeps at least 8dp of gap
            // when the name wraps to two lines.
            Spacer(modifier = Modifier.weight(1f).heightIn(8.dp))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.PaddingSmall),
                modifier = Modifier.fillMaxWidth()
            ) {
                val trackColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                // The weight gives the bar all the row width the percentage text does not use.
                Canvas(modifier = Modifier.weight(1f).height(6.dp)) {
                    val w = size.width
                    val h = size.height
                    // The skew is 60% of the bar height, applied in pixels. At 12px high that is
                    // 7.2px, which sets how far the top edge is shifted right of the bottom edge.
                    val skew = h * 0.6f
                    
                    // Background track
                    val bgPath = Path().apply {
                        // The path forms a parallelogram: the top runs from skew to w and the
                        // bottom from 0 to w - skew, so both slanted ends lean the same way.
                        moveTo(skew, 0f)
                        lineTo(w, 0f)
                        lineTo(w - skew, h)
                        lineTo(0f, h)
                        close()
                    }
                    drawPath(bgPath, color = trackColor)
                    
                    // Foreground progress
                    if (animatedProgress > 0f) {
                        // For example, with w=200, skew=7.2 and progress 0.5, pw=100. The top edge
                        // ends at 100 and the bottom edge at 92.8, which matches the track's
                        // slant. Below pw=skew, the top corner is held at skew and the bottom at
                        // 0, which leaves a shape with no area.
                        val pw = w * animatedProgress
                        val progPath = Path().apply {
                            moveTo(skew, 0f)
                            lineTo(pw.coerceAtLeast(skew), 0f)
                            lineTo((pw - skew).coerceAtLeast(0f), h)
                            lineTo(0f, h)
                            close()
                        }
                        drawPath(
                            path = progPath,
                            brush = Brush.horizontalGradient(listOf(accentStart, accentEnd))
                        )
                    }
                }
                // toInt truncates rather than rounds, so 2 of 3 shows 66%.
                Text(
                    "${(progress * 100).toInt()}%",
                    style = typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The clip lets the gradient background follow the 8dp rounded corners. The vertical
            // padding sets the strip's height around its content.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Brush.horizontalGradient(listOf(accentStart, accentEnd)))
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    // The label and arrow use fixed white instead of theme colours so that they
                    // stand out on the accent gradient.
                    Text("Practice", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.width(6.dp))
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
                }
            }
        }
    }
}
