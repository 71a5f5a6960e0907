/*
 * Draws the chapter selector as one item of a lazy list, choosing between a skeleton row and a row
 * of chapter tags. The real row is bound to the caller's chapterRowState. Each tag's selection,
 * enabled state, spinner and label come from selectedChapter, fetchedChapterIds,
 * isAllSubjectSetsFetched and chapterSetCounts. Clicks report only the chapter id through
 * onChapterSelected.
 */
package com.example.quizer.feature.testlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.quizer.core.ui.theme.AppTheme
import com.example.quizer.domain.model.Chapter

/**
 * Horizontal chapter row: skeleton tags while chapters load, otherwise one tag per chapter.
 * Nothing is shown when there are no chapters.
 */
@Composable
internal fun LazyItemScope.ChapterRowItem(
    isChaptersLoading: Boolean,
    validChapters: List<Chapter>,
    chapterRowState: LazyListState,
    selectedChapter: Chapter?,
    chapterSetCounts: Map<String, Int>,
    fetchedChapterIds: Set<String>,
    isAllSubjectSetsFetched: Boolean,
    onChapterSelected: (String) -> Unit,
) {
    // Loading wins over data: while isChaptersLoading is true the skeleton row shows even if
    // validChapters already holds chapters.
    when {
        isChaptersLoading -> {
            // This row takes no state argument, so chapterRowState is attached only to the real
            // row below. It always shows four disabled placeholders, each given its own
            // skeletonIndex.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 12.dp,
                        end = 0.dp,
                        bottom = 12.dp
                    ),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = {
                    items(4) { skeletonIndex ->
                        Tag(
                            title = "Loading...",
                            isSelected = false,
                            useSkeleton = true,
                            selectedBackgroundColor = AppTheme.accentBlue,
                            selectedTextColor = AppTheme.white,
                            skeletonIndex = skeletonIndex,
                            isEnabled = false
                        ) { /* No click for skeleton */ }
                    }
                },
            )
        }
        else -> {
            if (validChapters.isNotEmpty()) {
                // Items are keyed by chapter.id, so scroll position and item state follow a
                // chapter when the list changes. Chapter ids must be unique, because Compose
                // rejects duplicate keys in one lazy layout.
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 0.dp,
                            top = 12.dp,
                            end = 0.dp,
                            bottom = 12.dp
                        ),
                    state = chapterRowState,
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = {
                        items(
                            items = validChapters,
                            key = { it.id },
                        ) { chapter: Chapter ->
                            val isSelected = selectedChapter?.id == chapter.id
                            // A chapter with no entry in chapterSetCounts shows a count of 0 once
                            // it is no longer fetching.
                            val testCount = chapterSetCounts[chapter.id] ?: 0
                            // A tag counts as fetching while its id is not in fetchedChapterIds
                            // (chapters whose own sets loaded) and the subject's sets are not all
                            // fetched. Once isAllSubjectSetsFetched is true, every tag is enabled,
                            // none shows a spinner and each shows its count.
                            val isFetching = !fetchedChapterIds.contains(chapter.id) && !isAllSubjectSetsFetched
                            // A fetching tag is disabled, so it cannot be selected until its sets
                            // are known.
                            val isEnabled = !isFetching
                            // A chapter titled "Algebra" with a count of 5 that has been fetched
                            // shows "Algebra (5)" and is enabled. If it is unfetched while the
                            // subject's sets are still loading, it shows just "Algebra" with a
                            // spinner.
                            Tag(title = if (isFetching) chapter.title else "${chapter.title} ($testCount)", isSelected = isSelected, isEnabled = isEnabled, isLoading = isFetching, onClick = {
                                onChapterSelected(chapter.id)
                            })
                        }
                    },
                )
            }
        }
    }
}
