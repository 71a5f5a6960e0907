/*
 * Renders a post-quiz review of one question at a time: a top row of numbered circles, a swipeable
 * body with the question, its options coloured by correctness, an optional explanation, and a
 * bottom previous/next bar. The caller owns the selected position through currentReviewIndex, and
 * every in-range move goes back out through onReviewIndexChange, whether it comes from a circle
 * tap, a swipe or the bar. Correctness is found the same way in the circles, the status label and
 * the option highlighting: the stored answer may equal either the correct option's id or its text.
 * Bookmark state is read from bookmarkedIds and changed only through onToggleBookmark.
 */
package com.example.quizer.feature.result.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Surface
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.example.quizer.core.ui.components.EliteBottomNavBar
import com.example.quizer.core.ui.components.RichText
import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.util.optionLabel
import com.example.quizer.domain.model.QuizQuestionExt

/**
 * The questions list must not be empty and currentReviewIndex must lie in 0 until questions.size,
 * or the indexing below throws. userAnswers is keyed by the question's position in questions, not
 * by its id, and holds either an option id or an option's text.
 */
@Composable
fun ResultReviewSection(
    questions: List<QuizQuestionExt>,
    userAnswers: Map<Int, String>,
    currentReviewIndex: Int,
    onReviewIndexChange: (Int) -> Unit,
    onBackToResult: () -> Unit,
    bookmarkedIds: Set<String> = emptySet(),
    onToggleBookmark: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Remembered so the row keeps its scroll position across recompositions; the effect below
    // drives it.
    val reviewRowState = rememberLazyListState()
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // Auto-scroll to the selected navigation index
    LaunchedEffect(currentReviewIndex) {
        // The effect restarts each time the index changes and scrolls the chosen circle toward the
        // screen middle. For example, at density 2 on a 400dp screen, screenWidthPx is 800 and
        // itemWidthPx is 72, so the offset is -(400 - 36) = -364 px, which places the circle's
        // left edge 364 px in and its center near 400 px. The 36.dp must match the circle size
        // used in the row.
        val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
        val itemWidthPx = with(density) { 36.dp.toPx() }
        val itemCenterOffset = -(screenWidthPx / 2f - itemWidthPx / 2f).toInt()
        reviewRowState.animateScrollToItem(currentReviewIndex, itemCenterOffset)
    }
    // Throws if the index is out of range, as noted above.
    val currentQuestion = questions[currentReviewIndex]
    val userAnswerId = userAnswers[currentReviewIndex]
    val correctOptId = currentQuestion.correctOptionId
    val correctOptStr = currentQuestion.correctOptionStr

    // A null answer means unanswered and is never correct; otherwise a match on either the correct
    // text or the correct id counts as correct.
    val isCorrect = userAnswerId != null &&
            (userAnswerId == correctOptStr || userAnswerId == correctOptId)

    // On the first question, Previous leaves the review instead of doing nothing.
    val onPrev = {
        if (currentReviewIndex > 0) onReviewIndexChange(currentReviewIndex - 1)
        else onBackToResult()
    }
    // On the last question, Next returns to the result screen, which matches the "Finish" label
    // given to the bar there.
    val onNext = {
        if (currentReviewIndex < questions.size - 1) onReviewIndexChange(currentReviewIndex + 1)
        else onBackToResult()
    }


    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceDim)
    ) {

        // zIndex(1f) draws this header over the body, even though the body comes later in the
        // Column and would otherwise cover it where the two overlap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .zIndex(1f)
        ) {
            // 1. Header background
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 2.dp
            ) {
            }

            // 2. Navigation LazyRow
            LazyRow(
                state = reviewRowState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One 36dp circle per question. The colour is grey when unanswered, success when
                // correct and error when wrong. The current circle is filled solid with a
                // surface-coloured number, and the others get a 15% tint with a coloured number.
                items(questions.size) { index ->
                    val itemQuestion = questions[index]
                    val itemAnswer = userAnswers[index]
                    // Same rule as isCorrect above; keep the two in step or the circle and the
                    // status label will disagree.
                    val itemCorrect = itemAnswer != null &&
                            (itemAnswer == itemQuestion.correctOptionStr || itemAnswer == itemQuestion.correctOptionId)
                    val itemColor = when {
                        itemAnswer == null -> MaterialTheme.colorScheme.onSurfaceVariant
                        itemCorrect -> AppTheme.colors.success
                        else -> MaterialTheme.colorScheme.error
                    }
                    val isCurrent = index == currentReviewIndex
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(if (isCurrent) itemColor else itemColor.copy(alpha = 0.15f))
                            .clickable { onReviewIndexChange(index) },
                        contentAlignment = Alignment.Center
                    ) {
                        // Numbers are shown 1-based, so index 0 reads "1".
                        Text(
                            text = "${index + 1}",
                            color = if (isCurrent) MaterialTheme.colorScheme.surface else itemColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // Swipeable Question Body
        Box(
            modifier = Modifier
                .weight(1f)
                .pointerInput(currentReviewIndex) {
                    // pointerInput is keyed on currentReviewIndex, so this block restarts after
                    // each move and the callbacks see the new index rather than a stale one.
                    // totalDrag gathers the horizontal movement of one gesture.
                    var totalDrag = 0f
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            when {
                                // A leftward drag of more than 120 px goes to the next question.
                                // For example, a drag of 150 px to the left gives totalDrag =
                                // -150, so the index rises by one. On the last question nothing
                                // happens, unlike the Next button, which leaves the review.
                                totalDrag < -120f -> {
                                    if (currentReviewIndex < questions.size - 1)
                                        onReviewIndexChange(currentReviewIndex + 1)
                                }
                                // A rightward drag of more than 120 px goes back one question; on
                                // the first question it does nothing. Drags of 120 px or less in
                                // either direction are ignored.
                                totalDrag > 120f -> {
                                    if (currentReviewIndex > 0)
                                        onReviewIndexChange(currentReviewIndex - 1)
                                }
                            }
                            totalDrag = 0f
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            totalDrag += dragAmount
                        }
                    )
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The header Box is 64dp tall because of the row, but its surface is only 54dp, so the
            // -10dp offset lifts the body to meet the surface's lower edge. The bottom padding
            // comes after verticalScroll, so it adds scrollable space and lets the last content
            // rise above the bottom bar that overlays this Box.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(y = (-10).dp)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 80.dp) // Avoid conflict with bottom navigation
            ) {
                Spacer(modifier = Modifier.height(18.dp))
                // Question Section
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The title is 1-based, to match the circle numbers.
                        Text(
                            text = "Question ${currentReviewIndex + 1}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.weight(1f))

                        // The status text and colour check their cases in a different order, but
                        // they agree, because isCorrect already implies an answer exists.
                        val statusText = when {
                            userAnswerId == null -> "Unanswered"
                            isCorrect -> "Correct"
                            else -> "Incorrect"
                        }
                        val statusColor = when {
                            isCorrect -> AppTheme.colors.success
                            userAnswerId == null -> MaterialTheme.colorScheme.onSurfaceVariant
                            else -> MaterialTheme.colorScheme.error
                        }
                        Text(
                            text = statusText,
                            color = statusColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )

                        Spacer(modifier = Modifier.width(12.dp))

                        // Bookmarks are keyed by the question's id string, unlike answers, which
                        // are keyed by position.
                        val isBookmarked = bookmarkedIds.contains(currentQuestion.id)
                        IconButton(
                            onClick = { onToggleBookmark(currentQuestion.id) },
                            modifier = Modifier.size(36.dp)
                        ) {
                            // A filled heart tinted with the error colour means bookmarked; an
                            // outlined grey heart means not bookmarked.
                            Icon(
                                imageVector = if (isBookmarked)
                                    Icons.Filled.Favorite
                                else
                                    Icons.Outlined.FavoriteBorder,
                                contentDescription = if (isBookmarked) "Remove bookmark" else "Add bookmark",
                                modifier = Modifier.size(22.dp),
                                tint = if (isBookmarked)
                                    MaterialTheme.colorScheme.error
                                else
                                    MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    HorizontalDivider(
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Box(
                        modifier = Modifier.padding(horizontal = 16.dp)
                    ) {
                        // The question text is passed to RichText rather than Text, so it keeps
                        // whatever formatting RichText applies.
                        RichText(
                            text = currentQuestion.question,
                            fontSize = 16.sp,
                            textColor = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }

                Spacer(modifier = Modifier.height(28.dp))

                // Options Section
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Options are shown in their stored order, and each takes its label from its
                    // position.
                    currentQuestion.options.forEachIndexed { index, option ->
                        val label = optionLabel(index)
                        // When optionIds has no entry at this position, the option text itself
                        // serves as the id, so comparisons against text-based answers still work.
                        val optId = currentQuestion.optionIds.getOrNull(index) ?: option

                        // Color Logic for Review
                        val isThisCorrect = (optId == currentQuestion.correctOptionId || option == currentQuestion.correctOptionStr)
                        // As with isCorrect, an option counts as selected if the answer equals
                        // either its id or its text.
                        val isThisSelected = (optId == userAnswerId || option == userAnswerId)

                        // The correct option is always green. The user's pick turns red only when
                        // the answer was wrong. For example, with B correct and C chosen, B is
                        // green, C is red and the rest stay neutral; when nothing was answered,
                        // only the correct option is highlighted.
                        val bg = when {
                            isThisCorrect -> AppTheme.colors.success.copy(alpha = 0.15f)
                            isThisSelected && !isCorrect -> MaterialTheme.colorScheme.error.copy(alpha = 0.15f)
                            else -> MaterialTheme.colorScheme.surfaceDim
                        }

                        // The border follows the same cases as the background, at full strength
                        // rather than a 15% tint.
                        val border = when {
                            isThisCorrect -> AppTheme.colors.success
                            isThisSelected && !isCorrect -> MaterialTheme.colorScheme.error
                            else -> MaterialTheme.colorScheme.outlineVariant
                        }

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(0.5.dp, border, RoundedCornerShape(6.dp))
                                .clip(RoundedCornerShape(6.dp))
                                .background(bg)
                        ) {
                            Row(
                                modifier = Modifier.padding(18.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The correct branch comes first, so a selected option that is
                                // also correct shows a green label; only a wrong pick shows a red
                                // one.
                                Text(
                                    text = label,
                                    color = when {
                                        isThisCorrect -> AppTheme.colors.success
                                        isThisSelected -> MaterialTheme.colorScheme.error
                                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                    fontSize = 18.sp,
                                    fontStyle = FontStyle.Italic,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                // weight(1f) lets long option text wrap within the remaining row
                                // width instead of pushing past the edge.
                                Text(
                                    text = option,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }

                // Explanation Section
                if (!currentQuestion.explanation.isNullOrBlank()) {
                    // This block appears only when the explanation is non-null and not blank.
                    Spacer(modifier = Modifier.height(32.dp))
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A small accent bar in the primary colour marks the explanation
                            // heading.
                            Box(
                                modifier = Modifier
                                    .width(4.dp)
                                    .height(16.dp)
                                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp))
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "Explanation",
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                        )
                        Spacer(modifier = Modifier.height(12.dp))

                        RichText(
                            text = currentQuestion.explanation,
                            fontSize = 15.sp,
                            textColor = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
                // Extra space at the end, added on top of the 80dp bottom padding, before the
                // content ends under the bottom bar.
                Spacer(modifier = Modifier.height(32.dp))
            }

            // Navigation
            EliteBottomNavBar(
                showPrev = true,
                onPrevious = onPrev,
                onNext = onNext,
                nextText = if (currentReviewIndex == questions.size - 1) "Finish" else "Next",
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
