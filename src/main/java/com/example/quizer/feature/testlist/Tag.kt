/*
 * Renders one chapter chip in one of two forms: an early-returned skeleton, or a clickable Surface
 * whose colours, border, scale and font weight all switch on isSelected. Both forms share the
 * 150dp by 40dp size and the rounded shape, so skeletons take the same space as real chips.
 * isEnabled dims the title and blocks clicks, while isLoading only adds a spinner and leaves the
 * chip clickable.
 */
package com.example.quizer.feature.testlist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.theme.AppTheme

/**
 * Chapter chip, 150dp wide and scaled by 1.04 when selected (TestListScreen centres it with that
 * width). A skeleton chip is a blank block whose shade fades with skeletonIndex; a loading chip
 * shows a small spinner before its title.
 */
@Composable
internal fun Tag(
    title: String,
    isSelected: Boolean,
    useSkeleton: Boolean = false,
    selectedBackgroundColor: Color = AppTheme.accentBlue,
    selectedTextColor: Color = AppTheme.white,
    skeletonIndex: Int = 0,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    onClick: () -> Unit
) {
    // 20dp corners on a 40dp height make both ends fully round.
    val shape = RoundedCornerShape(20.dp)
    if (useSkeleton) {
        // Alpha cycles every four chips: indices 0, 1, 2 and 3 give 1.0, 0.85, 0.70 and 0.55, and
        // index 4 starts again at 1.0.
        Surface(
            modifier = Modifier
                .width(150.dp)
                .height(40.dp)
                .alpha(1f - (skeletonIndex % 4) * 0.15f),
            shape = shape,
            color = MaterialTheme.colorScheme.surfaceContainerHigh
        ) {}
        // Returning here means the skeleton has no click handler, text or spinner.
        return
    }
    // Scaling is a drawing transform applied after the size, so a selected chip looks 4% larger
    // but keeps its 150dp layout width and its neighbours do not move; a selected chip also drops
    // its border and relies on its fill colour.
    Surface(
        onClick = onClick,
        enabled = isEnabled,
        modifier = Modifier
            .width(150.dp)
            .height(40.dp)
            .scale(if (isSelected) 1.04f else 1f),
        shape = shape,
        color = if (isSelected) selectedBackgroundColor else MaterialTheme.colorScheme.surface,
        border = if (isSelected) null else BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Box(Modifier.fillMaxSize().padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // The colour is chosen once and shared by the spinner and the title, so both
                // follow the selected state.
                val textColor = if (isSelected) selectedTextColor else MaterialTheme.colorScheme.onSurface
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(12.dp),
                        color = textColor,
                        strokeWidth = 1.5.dp
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // A disabled title keeps its colour at 60% alpha rather than switching to a
                // separate colour, and it is cut to one line with an ellipsis.
                Text(
                    text = title,
                    color = if (isEnabled) textColor else textColor.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
