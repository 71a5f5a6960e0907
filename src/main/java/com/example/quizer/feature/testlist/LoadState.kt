package com.example.quizer.feature.testlist

import com.example.quizer.domain.model.QuizSet
import kotlinx.coroutines.Job

/**
 * Loading and Error carry no data, so they fit any LoadState<T> as defaults.
 */
sealed class LoadState<out T> {
    object Loading : LoadState<Nothing>()
    data class Success<T>(val data: T) : LoadState<T>()
    data class Error(val message: String) : LoadState<Nothing>()
}

/**
 * One chapter's sets in the cache; fetchJob is the request still running for it, if any.
 */
data class ChapterSetsState(
    val loadState: LoadState<List<QuizSet>>?,
    val fetchJob: Job?
)
