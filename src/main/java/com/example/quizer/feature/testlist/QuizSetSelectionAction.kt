/*
 * Binds one quiz set to a selection callback, so the caller supplies only the restart flag.
 */
package com.example.quizer.feature.testlist

import com.example.quizer.domain.model.QuizSet

internal class QuizSetSelectionAction(
    private val onSetSelected: (QuizSet, Boolean) -> Unit,
    private val quizSet: QuizSet
) : (Boolean) -> Unit {
    override fun invoke(isRestart: Boolean) {
        onSetSelected.invoke(quizSet, isRestart)
    }
}
