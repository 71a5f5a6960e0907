/*
 * Shows the empty-state placeholder for a lazy list: a circular info icon, then a bold title and a
 * centered subtitle. Both texts pick their wording from the same check on the selected tab and the
 * chapter list. It must run inside a LazyItemScope because it sizes itself against the enclosing
 * list rather than the screen.
 */
package com.example.quizer.feature.testlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.domain.model.Chapter

@Composable
internal fun LazyItemScope.EmptyTestsItem(
    selectedTab: Int,
    chapters: List<Chapter>
) {
    // Takes the list's full width and 60% of its height, so the block stays bounded even when the
    // list has nothing else to show.
    val modifier = Modifier.fillParentMaxWidth().fillParentMaxHeight(0.6f)

    // The padding comes after the size modifiers, so the 32dp inset is cut out of that 60% area
    // instead of enlarging it.
    Box(
        modifier = modifier.padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon/Image
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surfaceDim,
                        shape = RoundedCornerShape(40.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null description marks the icon as decorative, so accessibility services skip
                // it and read only the texts below.
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Title
            val title = when {
                // For example, tab 0 with an empty chapter list gives "No Chapters Available". Tab
                // 0 with chapters present, or any other tab, falls through to the tests wording.
                selectedTab == 0 && chapters.isEmpty() -> "No Chapters Available"
                else -> "No Tests Available"
            }
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Subtitle
            val subtitle = when {
                // Uses the same condition as the title, so the title and subtitle always describe
                // the same case.
                selectedTab == 0 && chapters.isEmpty() -> "There are no chapters or tests available for this subject yet."
                else -> "We couldn't find any tests for this section. Please check back later."
            }
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
        }
    }
}
