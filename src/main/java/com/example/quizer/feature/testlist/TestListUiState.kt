/*
 * Holds everything the test list screen renders: a load state for the chapter list and for each of
 * four set lists, per-chapter set results keyed by chapter id, and the current chapter and tab
 * selections.
 */
package com.example.quizer.feature.testlist

import com.example.quizer.domain.model.Chapter
import com.example.quizer.domain.model.QuizSet

data class TestListUiState(
    val chapters: LoadState<List<Chapter>> = LoadState.Loading,
    val practiceSets: LoadState<List<QuizSet>> = LoadState.Loading,
    val fullTests: LoadState<List<QuizSet>> = LoadState.Loading,
    val importantSets: LoadState<List<QuizSet>> = LoadState.Loading,
    val allSubjectSets: LoadState<List<QuizSet>> = LoadState.Loading,
    val chapterSetsCache: Map<String, ChapterSetsState> = emptyMap(),
    val selectedChapterId: String? = null,
    val selectedTabIndex: Int = 0
)
