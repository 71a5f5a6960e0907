/*
 * Draws one round, clickable chip for the question at idx, coloured by whether the stored answer
 * matches that question's correct option. The selected index lives with the caller: a tap only
 * passes idx to onReviewIndexChange, and the caller must feed the new value back as
 * currentReviewIndex. Only the chip whose idx equals currentReviewIndex gets a shadowed,
 * downward-pointing triangle drawn below it.
 */
package com.example.quizer.feature.result.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp

import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.domain.model.QuizQuestionExt

@Composable
internal fun LazyItemScope.ResultReviewListItem(
    userAnswers: Map<Int, String>,
    questions: List<QuizQuestionExt>,
    currentReviewIndex: Int,
    onReviewIndexChange: (Int) -> Unit,
    idx: Int
) {
    // A missing key means the question is unanswered, so isCorrect and isWrong are both false and
    // the chip falls back to outlineVariant.
    val userAnswer = userAnswers[idx]
    // Indexing throws if idx is outside questions, so idx must be a valid position in the list.
    val question = questions[idx]
    // The answer counts as correct if it equals either the option text or the option id, so an
    // answer stored in either form matches.
    val isCorrect = userAnswer != null && (userAnswer == question.correctOptionStr || userAnswer == question.correctOptionId)
    val isWrong = userAnswer != null && !isCorrect
    val isSelected = currentReviewIndex == idx

    Column(
        modifier = Modifier.width(36.dp).padding(top = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 34dp size with 17dp corners makes a full circle, and clipping before clickable keeps
        // the tap area and ripple inside that circle.
        Surface(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(17.dp))
                .clickable { onReviewIndexChange(idx) },
            shape = RoundedCornerShape(17.dp),
            color = when {
                isCorrect -> AppTheme.colors.success
                isWrong -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.outlineVariant
            }
        ) {
            ResultReviewItemBody(
                isSelected = isSelected,
                isCorrect = isCorrect,
                isWrong = isWrong,
                idx = idx
            )
        }

        // Triangle marker drawn below the selected item
        if (isSelected) {
            Spacer(modifier = Modifier.height(10.dp))
            val arrowColor = MaterialTheme.colorScheme.surface
            // This is remembered without keys, which is enough because GenericShape receives the
            // actual size each time its outline is built.
            val trianglePath = remember {
                GenericShape { size, _ ->
                    moveTo(0f, 0f)
                    lineTo(size.width, 0f)
                    lineTo(size.width / 2f, size.height)
                    close()
                }
            }
            // The 18x14dp box leaves 2dp on each side and 4dp below the 14x10dp triangle, and
            // clipToBounds cuts off any shadow beyond that area.
            Box(
                modifier = Modifier.size(18.dp, 14.dp).clipToBounds(),
                contentAlignment = Alignment.TopCenter
            ) {
                Canvas(
                    modifier = Modifier
                        .size(14.dp, 10.dp)
                        .shadow(2.dp, trianglePath)
                ) {
                    // These are the same three vertices as trianglePath, measured in pixels of the
                    // canvas. For example, a 14-pixel by 10-pixel canvas gives the points (0,0),
                    // (14,0) and (7,10), a triangle pointing down.
                    val path = Path().apply {
                        moveTo(0f, 0f)
                        lineTo(size.width, 0f)
                        lineTo(size.width / 2f, size.height)
                        close()
                    }
                    drawPath(path = path, color = arrowColor)
                }
            }
        }
    }
}
