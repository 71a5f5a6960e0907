package com.example.quizer.feature.quiz

internal suspend fun saveProgressAndGoBack(
    viewModel: QuizViewModel,
    onBack: () -> Unit
) {
    // Saving runs before onBack so progress is written before navigation leaves.
    viewModel.saveProgressSync()
    onBack()
}
