/*
 * Binds one recent quiz to the continue callback, giving a no-argument handler that passes that
 * quiz when invoked.
 */
package com.example.quizer.feature.home

import com.example.quizer.domain.model.RecentQuiz

class RecentQuizContinueAction(
    private val onContinueClick: (RecentQuiz) -> Unit,
    private val recent: RecentQuiz,
) : () -> Unit {
    override fun invoke() {
        onContinueClick(recent)
    }
}
