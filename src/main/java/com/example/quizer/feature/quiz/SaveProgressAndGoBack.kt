package com.example.quizer.feature.quiz

internal suspend fun QuizViewModel.exitQuiz(
    onBack: () -> Unit
) {
    // Saving runs before onBack so progress is written before navigation leaves.
    saveProgressSync()
    onBack()
}
