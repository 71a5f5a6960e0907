package com.example.quizer.feature.quiz

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancelChildren

internal suspend fun QuizViewModel.finishOrExit(
    isFinished: Boolean,
    onBack: () -> Unit
) {
    // A finished quiz skips saving, but onBack always runs either way.
    if (!isFinished) saveProgressSync()
    // Stops the countdown of the left quiz, as exitQuiz does.
    viewModelScope.coroutineContext.cancelChildren()
    onBack()
}
