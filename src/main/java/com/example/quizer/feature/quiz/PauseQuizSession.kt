/*
 * Pausing only saves progress; unlike exitQuiz, it does not cancel the view model's countdown.
 */
package com.example.quizer.feature.quiz

internal suspend fun QuizViewModel.pauseQuizSession() {
    saveProgressSync()
}
