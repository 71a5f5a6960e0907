/*
 * Builds the solutions tab as one lazy column: the first item is a horizontal row of
 * ResultReviewListItem chips, and each later item is a SolutionCard for the question at the same
 * index. userAnswers is keyed by question index and bookmarks are matched by question id, so both
 * have to follow the order and ids of questions. Chip taps and card taps both reach onReview with
 * an index, and the heart sends the question id to onToggleBookmark; the tab holds no state
 * itself.
 */
package com.example.quizer.feature.result.tabs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.quizer.core.ui.components.MarkdownBlock
import com.example.quizer.core.ui.components.parseInlineMarkdown
import com.example.quizer.core.ui.components.parseMarkdown
import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.core.ui.theme.Dimens
import com.example.quizer.core.util.optionLabel
import com.example.quizer.domain.model.QuizQuestionExt
import com.example.quizer.feature.quiz.FavoriteIcon
import com.example.quizer.feature.result.components.ResultReviewListItem

/**
 * Numbered status chips, then one card per question with its status, the start of its text, the
 * correct answer and, when it differs, the user's answer. Tapping a chip or a card opens the
 * full-page review at that index; the heart toggles the question's bookmark.
 */
@Composable
fun SolutionsTab(
    questions: List<QuizQuestionExt>,
    userAnswers: Map<Int, String>,
    bookmarkedIds: Set<String>,
    onToggleBookmark: (String) -> Unit,
    onReview: (Int) -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // No chip is marked as current here, so the row shows no selection triangle.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each chip gets the full questions list and answers map plus its own index, with
                // onReview passed straight through as its index callback.
                items(questions.size) { idx ->
                    ResultReviewListItem(
                        userAnswers = userAnswers,
                        questions = questions,
                        currentReviewIndex = -1,
                        onReviewIndexChange = onReview,
                        idx = idx
                    )
                }
            }
        }
        // index is both the card's position and its userAnswers key, so a missing key gives a null
        // answer, which the card shows as Unanswered.
        items(questions.size) { index ->
            SolutionCard(
                index = index,
                question = questions[index],
                userAnswer = userAnswers[index],
                isBookmarked = bookmarkedIds.contains(questions[index].id),
                onToggleBookmark = onToggleBookmark,
                onClick = { onReview(index) }
            )
        }
    }
}

/**
 * Works out the status, the correct option's position and the user's option's position, then lays
 * out a header row, a text preview and the answer lines. Options are scanned by position, with
 * optionIds read in parallel; where optionIds is shorter, getOrNull gives null and only the text
 * match can succeed.
 */
@Composable
private fun SolutionCard(
    index: Int,
    question: QuizQuestionExt,
    userAnswer: String?,
    isBookmarked: Boolean,
    onToggleBookmark: (String) -> Unit,
    onClick: () -> Unit
) {
    // Answers are stored as option ids or option texts, so both are matched, as in the review.
    val isCorrect = userAnswer != null &&
            (userAnswer == question.correctOptionId || userAnswer == question.correctOptionStr)
    // The null check comes first, so an unanswered question never shows as Incorrect.
    val (statusText, statusColor) = when {
        userAnswer == null -> "Unanswered" to MaterialTheme.colorScheme.onSurfaceVariant
        isCorrect -> "Correct" to AppTheme.colors.success
        else -> "Incorrect" to MaterialTheme.colorScheme.error
    }
    // The first option matching either the correct id or the correct text wins, e.g. optionIds [a,
    // b, c] with correctOptionId b gives 1; if nothing matches, correctIdx is null and the
    // correct-answer line is left out.
    val correctIdx = question.options.indices.firstOrNull { i ->
        question.optionIds.getOrNull(i) == question.correctOptionId || question.options[i] == question.correctOptionStr
    }
    // The user's answer is matched the same two ways; an answer matching no option gives null,
    // which hides the "Your answer" line even when the status reads Incorrect.
    val userIdx = userAnswer?.let { answer ->
        question.options.indices.firstOrNull { i -> question.optionIds.getOrNull(i) == answer || question.options[i] == answer }
    }
    // The first text block stands for the question; images and tables are left to the review.
    val preview = parseMarkdown(question.question).firstNotNullOfOrNull { block ->
        when (block) {
            is MarkdownBlock.Paragraph -> block.text
            is MarkdownBlock.Header -> block.text
            else -> null
        }
    } ?: ""

    // The whole card opens the review through Surface's onClick, while the heart's IconButton
    // handles its own taps.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(Dimens.RadiusMedium),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        // End padding here is 8dp and the text column below adds another 8dp, so text sits 16dp
        // from the right edge while the heart button sits closer to it.
        Column(modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Q${index + 1}",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.size(12.dp))
                Text(statusText, color = statusColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // The weighted spacer takes the leftover width and pushes the heart to the row's
                // end.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { onToggleBookmark(question.id) }, modifier = Modifier.size(40.dp)) {
                    FavoriteIcon(isFavorite = isBookmarked)
                }
            }
            Column(modifier = Modifier.padding(end = 8.dp)) {
                // parseInlineMarkdown styles inline markup in the preview, which is cut to three
                // lines with an ellipsis.
                Text(
                    parseInlineMarkdown(preview),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(10.dp))
                // optionLabel turns the zero-based position into the label printed before the
                // option text.
                if (correctIdx != null) {
                    Text(
                        "Correct answer: ${optionLabel(correctIdx)}. ${question.options[correctIdx]}",
                        color = AppTheme.colors.success,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                // Shown only for a wrong answer that matched an option; a correct answer is
                // already covered by the line above.
                if (userIdx != null && !isCorrect) {
                    Text(
                        "Your answer: ${optionLabel(userIdx)}. ${question.options[userIdx]}",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
