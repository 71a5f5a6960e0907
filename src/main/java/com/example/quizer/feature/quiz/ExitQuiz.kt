package com.example.quizer.feature.quiz

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancelChildren

internal suspend fun QuizViewModel.exitQuiz(
    onBack: () -> Unit
) {
    // Saving runs before onBack so progress is written before navigation leaves.
    saveProgressSync()
    // The view model outlives the screen in the activity's store, so its countdown is stopped
    // here; otherwise it would finish the left quiz at zero.
    viewModelScope.coroutineContext.cancelChildren()
    onBack()
}
