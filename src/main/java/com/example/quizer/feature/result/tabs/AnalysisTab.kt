/*
 * Builds the analysis tab of the result screen from values that arrive ready-made as parameters;
 * it keeps no state of its own. accuracy is read on a 0 to 100 scale and picks an accent band that
 * colours the ring, while accuracyStr is only displayed with a percent sign added. Below the ring
 * come two stat boxes, then the viewer's own leaderboard row, which appears only when
 * leaderboardState is a success that contains a current-user entry, and finally the Done button.
 */
package com.example.quizer.feature.result.tabs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.ui.theme.Dimens
import com.example.quizer.domain.model.LeaderboardEntry
import com.example.quizer.feature.result.components.LeaderboardRow
import com.example.quizer.feature.result.components.formatTimeSeconds
import com.example.quizer.feature.testlist.LoadState

/**
 * Accuracy ring, correct count and time, then the viewer's leaderboard row once it is known.
 * onRestart leaves the result screen.
 */
@Composable
fun AnalysisTab(
    accuracy: Double,
    accuracyStr: String,
    correctCount: Int,
    total: Int,
    timeTakenSeconds: Int,
    leaderboardState: LoadState<List<LeaderboardEntry>>,
    onRestart: () -> Unit
) {
    // Same bands as the exam set card's score ring.
    val accent = when {
        // Bands are checked from the top down, so 65 lands in the warning band and 29.9 falls
        // through to onSurfaceVariant; a value exactly on 80, 50 or 30 goes to the higher band.
        accuracy >= 80 -> AppTheme.colors.success
        accuracy >= 50 -> AppTheme.colors.warning
        accuracy >= 30 -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    // The column scrolls, so on a short screen the ring, stats, rank and button stay reachable
    // instead of being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(Dimens.RadiusMedium),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            Column(
                modifier = Modifier.padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The Canvas and the text column share this 140dp box, which centres the
                // percentage text inside the ring.
                Box(modifier = Modifier.size(140.dp), contentAlignment = Alignment.Center) {
                    // The track is the accent at 15% alpha, so the unfilled part of the ring keeps
                    // the band's hue.
                    val trackColor = accent.copy(alpha = 0.15f)
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // One round-capped 12dp stroke is reused for both arcs, so the track and
                        // the progress arc have the same width and line up.
                        val stroke = Stroke(width = 12.dp.toPx(), cap = StrokeCap.Round)
                        // The full 360-degree track is drawn first so the progress arc paints over
                        // it.
                        drawArc(trackColor, 0f, 360f, useCenter = false, style = stroke)
                        // Starts at the top and runs clockwise, e.g. 75% sweeps 270 degrees.
                        drawArc(
                            accent, -90f, (accuracy.toFloat() / 100f * 360f).coerceIn(0f, 360f),
                            useCenter = false, style = stroke
                        )
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            "$accuracyStr%",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Black
                        )
                        Text(
                            "Accuracy",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }

        // weight(1f) on each box splits the row evenly between the two stats after the 12dp gap.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The value reads as correct over total, e.g. 7 of 10 shows "7/10"; the time box below
            // turns 135 seconds into "2m 15s".
            StatBox("Correct", "$correctCount/$total", AppTheme.colors.success, Modifier.weight(1f))
            StatBox("Time Taken", formatTimeSeconds(timeTakenSeconds), AppTheme.colors.info, Modifier.weight(1f))
        }

        // Only the viewer's own row; the Leaderboard tab lists everyone. The row brings its own
        // 16dp side padding.
        val myEntry = (leaderboardState as? LoadState.Success)?.data?.find { it.isCurrentUser }
        // Loading, Error, or a success with no current-user entry all skip the whole rank section,
        // with no placeholder in its place.
        if (myEntry != null) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "Your Rank",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                // Only a 4dp top gap is added here to separate the row from its label.
                LeaderboardRow(entry = myEntry, modifier = Modifier.padding(top = 4.dp))
            }
        }

        // This 8dp sits on top of the column's 16dp spacing, setting the button further from the
        // content above.
        Spacer(Modifier.height(8.dp))
        // The label reads Done, but the click goes straight to onRestart.
        Button(
            onClick = onRestart,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(Dimens.ButtonHeight),
            shape = RoundedCornerShape(Dimens.RadiusSmall),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
        ) {
            Text("Done", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A bordered card with a small muted label over a large value; only the value takes the given
 * colour. Its size comes entirely from the caller's modifier, which here carries the row weight.
 */
@Composable
private fun StatBox(label: String, value: String, color: Color, modifier: Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(Dimens.RadiusMedium),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
}
