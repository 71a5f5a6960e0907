package com.example.quizer.feature.quiz

internal suspend fun finishQuiz(
    isFinished: Boolean,
    viewModel: QuizViewModel,
    onBack: () -> Unit
) {
    // A finished quiz skips saving, but onBack always runs either way.
    if (!isFinished) viewModel.saveProgressSync()
    onBack()
}
