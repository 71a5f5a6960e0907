package com.example.quizer.feature.quiz

internal suspend fun QuizViewModel.finishOrExit(
    isFinished: Boolean,
    onBack: () -> Unit
) {
    // A finished quiz skips saving, but onBack always runs either way.
    if (!isFinished) saveProgressSync()
    onBack()
}
