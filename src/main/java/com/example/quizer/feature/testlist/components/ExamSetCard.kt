/*
 * Draws one list card for a QuizSet. The header holds the set's name, its question count and an
 * optional duration, and on the right either a tick-mark score ring or a chevron. Below it sits a
 * 38dp footer strip whose content depends on the user's status. The ring's fill and colour come
 * from lastScore and totalQuestions, and one band colour tints both the ticks and the centred
 * number. Every tap is reported through the single onAction callback: the Restart row passes true,
 * while the card body and the Resume and Start rows pass false.
 */
package com.example.quizer.feature.testlist.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.ui.theme.Dimens
import com.example.quizer.core.ui.theme.typography
import com.example.quizer.domain.model.QuizSet

/**
 * The caller decides what true and false mean. Within this card, true is sent only from the
 * Restart row of a completed, non-ongoing set, and false from every other tap target. The modifier
 * passed in is applied first on the outer Box, so any sizing or padding from the caller wraps the
 * shadow and clip below.
 */
@Composable
fun ExamSetCard(
    quizSet: QuizSet,
    onAction: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val isCompleted = quizSet.userStatus == "completed"
    // Status matching is an exact, case-sensitive string comparison. Any other value, such as
    // "Ongoing", falls through to the wasCompleted or ready branches of the footer.
    val isOngoing = quizSet.userStatus == "ongoing"

    // Modifier order matters here. The shadow is applied before the clip so it is not cut off, and
    // the clip comes before the background so the fill gets rounded corners. Clickable comes last,
    // so its ripple stays inside the rounded shape. A tap anywhere not claimed by an inner
    // clickable row calls onAction(false).
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = Dimens.ElevationMedium,
                shape = RoundedCornerShape(Dimens.RadiusSmall),
                spotColor = AppTheme.colors.shadowSpot,
                ambientColor = AppTheme.colors.shadowAmbient
            )
            .clip(RoundedCornerShape(Dimens.RadiusSmall))
            .background(MaterialTheme.colorScheme.surface)
            .border(
                0.5.dp,
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.85f),
                RoundedCornerShape(Dimens.RadiusSmall)
            )
            .clickable { onAction(false) }
    ) {
        Column {
                // Header
                Row(
                    modifier = Modifier
                        .padding(Dimens.PaddingMedium)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text column all the width left over after the ring or
                    // chevron is measured. A long name is then ellipsized on one line instead of
                    // pushing the right-hand element off the card.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = quizSet.name,
                            style = typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(Dimens.PaddingMicro))
                        // The duration suffix appears only for positive durations. For example, 20
                        // questions with duration 15 reads "20 Questions • 15 Min", and with
                        // duration 0 it reads just "20 Questions".
                        Text(
                            text = "${quizSet.totalQuestions} Questions" +
                                    if (quizSet.duration > 0) " • ${quizSet.duration} Min" else "",
                            style = typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    // The ring shows whenever wasCompleted is true, regardless of userStatus. An
                    // ongoing set that was finished before therefore still shows its last score
                    // here.
                    if (quizSet.wasCompleted) {
                        // Falls back to 0.0 when there are no questions or no recorded score,
                        // which avoids dividing by zero and renders an empty ring at 0%. Example:
                        // lastScore 7 of 10 questions gives 70.0.
                        val scorePercentage = if (quizSet.totalQuestions > 0 && quizSet.lastScore != null) 
                            (quizSet.lastScore.toDouble() / quizSet.totalQuestions) * 100 
                        else 0.0
                        // toInt truncates toward zero, so 2 of 3 correct (66.67) is shown as 66.
                        val scoreInt = scorePercentage.toInt()
                        val statusSoftColor = AppTheme.colors.successSoft
                        val statusWarningSoft = AppTheme.colors.warningSoft
                        val statusErrorSoft = AppTheme.colors.errorSoft
                        val statusNeedsSoft = MaterialTheme.colorScheme.surfaceContainer

                        // Bands are checked from the top down on the unrounded percentage. 80 and
                        // above uses the success colours, 50 up to 80 uses warning, and 30 up to
                        // 50 uses error. Anything lower, including the 0.0 fallback, gets the
                        // neutral surface colours. For example, 70.0 lands in the warning band.
                        val (statusSoft, statusTextColor) = when {
                            scorePercentage >= 80 -> Pair(statusSoftColor, AppTheme.colors.success)
                            scorePercentage >= 50 -> Pair(statusWarningSoft, AppTheme.colors.warning)
                            scorePercentage >= 30 -> Pair(statusErrorSoft, MaterialTheme.colorScheme.error)
                            else -> Pair(statusNeedsSoft, MaterialTheme.colorScheme.onSurfaceVariant)
                        }

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Tick-mark progress ring
                            Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                Canvas(modifier = Modifier.fillMaxSize()) {
                                    val bars = 40
                                    val gapAngle = 360f / bars
                                    val progressStrokeWidth = 1.5.dp.toPx()
                                    
                                    // The radius comes from the width alone, so the ring depends
                                    // on the square 48dp Box. At that size the outer radius is
                                    // 24dp and the inner radius is 20.5dp.
                                    val outerRadius = size.width / 2
                                    val innerRadius = outerRadius - 3.5.dp.toPx()
                                    val center = Offset(size.width / 2, size.height / 2)

                                    // Rounds the filled-tick count to the nearest whole tick: 70%
                                    // gives 28 of 40, and 66.67% gives 26.67, which rounds to 27.
                                    // A percentage above 100 yields more than 40, which simply
                                    // fills every tick because the loop stops at 40.
                                    val activeBars = (scorePercentage.toFloat() / 100f * bars).let { Math.round(it) }

                                    for (i in 0 until bars) {
                                        // Starting at -90 degrees puts tick 0 at the top. Because
                                        // screen y grows downward, increasing angles run
                                        // clockwise, so the filled ticks sweep clockwise from
                                        // twelve o'clock.
                                        val startAngle = -90f + (i * gapAngle)
                                        val rad = Math.toRadians(startAngle.toDouble())
                                        val cosA = cos(rad).toFloat()
                                        val sinA = sin(rad).toFloat()

                                        val p1 = Offset(
                                            x = center.x + innerRadius * cosA,
                                            y = center.y + innerRadius * sinA
                                        )
                                        val p2 = Offset(
                                            x = center.x + outerRadius * cosA,
                                            y = center.y + outerRadius * sinA
                                        )

                                        // Filled ticks use the full band colour. The rest draw the
                                        // same colour at 15% alpha, which forms the visible
                                        // unfilled track.
                                        val isFilled = i < activeBars
                                        val color = if (isFilled) statusTextColor else statusTextColor.copy(alpha = 0.15f)

                                        drawLine(
                                            color = color,
                                            start = p1,
                                            end = p2,
                                            strokeWidth = progressStrokeWidth,
                                            cap = StrokeCap.Round
                                        )
                                    }
                                }

                                // This Column is drawn after the Canvas inside the same Box, so
                                // the percentage text sits centred on top of the ring.
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    Row(
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.Bottom
                                    ) {
                                        // Both Texts align by baseline, so the 13sp number and the
                                        // 8sp percent sign share one text line despite their
                                        // sizes. alignByBaseline takes precedence over the Row's
                                        // Bottom alignment for these two children.
                                        Text(
                                            text = scoreInt.toString(),
                                            modifier = Modifier.alignByBaseline(),
                                            color = statusTextColor,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.Black
                                        )
                                        Text(
                                            text = "%",
                                            modifier = Modifier.alignByBaseline(),
                                            color = statusTextColor,
                                            fontSize = 8.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // This chevron is shown for sets that have never been completed, in place
                        // of the score ring.
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.outlineVariant
                        )
                    }
                }

                // Footer — status area
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .background(if (quizSet.wasCompleted) AppTheme.colors.cardStripBgCompleted else MaterialTheme.colorScheme.surfaceContainer)
                ) {
                    // The footer shows exactly one of three layouts, checked in order: ongoing
                    // first, then completed, then not yet started. Because isOngoing is checked
                    // first, a set that is ongoing and also wasCompleted gets the Resume layout.
                    // In that case the Resume layout is tinted in the success colour rather than
                    // primary.
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Dimens.PaddingMedium),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (isOngoing) {
                            // lastIndex is displayed as lastIndex + 1, so a stored 0 reads
                            // "Current Question: 1".
                            Text(
                                text = "Current Question: ${quizSet.lastIndex + 1}",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (quizSet.wasCompleted) AppTheme.colors.success else MaterialTheme.colorScheme.primary
                            )
                            
                            // Resume button
                            Row(
                                modifier = Modifier.clickable { onAction(false) },
                                horizontalArrangement = Arrangement.spacedBy(Dimens.PaddingMicro),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Resume's own clickable handles the tap, and it reports the same
                                // false as a tap on the card body.
                                Text(
                                    text = "Resume",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (quizSet.wasCompleted) AppTheme.colors.success else MaterialTheme.colorScheme.primary
                                )
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                    contentDescription = null,
                                    modifier = Modifier.size(Dimens.IconSmall),
                                    tint = if (quizSet.wasCompleted) AppTheme.colors.success else MaterialTheme.colorScheme.primary
                                )
                            }
                        } else if (quizSet.wasCompleted) {
                            // This layout is reached for a completed set that is not ongoing. It
                            // shows the last date, or the literal "Completed" when lastDate is
                            // null.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Outlined.Event, null, Modifier.size(Dimens.IconSmall), tint = AppTheme.colors.success)
                                Text(
                                    text = quizSet.lastDate ?: "Completed",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = AppTheme.colors.success
                                )
                            }
                            
                            // Restart button
                            Row(
                                modifier = Modifier.clickable { onAction(true) },
                                horizontalArrangement = Arrangement.spacedBy(Dimens.PaddingMicro),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This row is the only place that passes true to onAction, which
                                // lets the caller tell a restart apart from opening the set.
                                Icon(Icons.Default.Refresh, null, Modifier.size(Dimens.IconSmall), tint = AppTheme.colors.success)
                                Text(
                                    text = "Restart",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = AppTheme.colors.success
                                )
                            }
                        } else {
                            // Reached when the status is not "ongoing" and wasCompleted is false,
                            // which is the state of a set the user has not begun.
                            Text(
                                text = "Ready to start",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            
                            // Start button
                            Row(
                                modifier = Modifier.clickable { onAction(false) },
                                horizontalArrangement = Arrangement.spacedBy(Dimens.PaddingMicro),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Start Now reports false, the same value as a tap on the card
                                // body. Both taps therefore lead to whatever the caller does for a
                                // non-restart action.
                                Text(
                                    text = "Start Now",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.primary
                                )
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                    contentDescription = null,
                                    modifier = Modifier.size(Dimens.IconSmall),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }
                }
            }
        }
}
