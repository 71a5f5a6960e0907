package com.example.quizer.feature.testlist

import com.example.quizer.domain.model.QuizSet

val TestListUiState.currentChapterSets: LoadState<List<QuizSet>>
    get() {
        // A chapter load error is shown as the section error, ahead of any cached chapter data.
        if (chapters is LoadState.Error) return LoadState.Error(chapters.message)
        // No chapters at all: nothing to wait for, show an empty list
        if (chapters is LoadState.Success && chapters.data.isEmpty()) return LoadState.Success(emptyList())
        // Until a chapter is picked, or its entry or loadState exists, the list reads as Loading.
        val id = selectedChapterId ?: return LoadState.Loading
        val state = chapterSetsCache[id] ?: return LoadState.Loading
        return state.loadState ?: LoadState.Loading
    }
