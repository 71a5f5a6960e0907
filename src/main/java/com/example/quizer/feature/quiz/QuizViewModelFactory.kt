/*
 * Creates a QuizViewModel from the repositories, user id, quiz set and restart flag given at
 * construction, so a ViewModelProvider can build it with those arguments.
 */
package com.example.quizer.feature.quiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.domain.model.QuizSet

class QuizViewModelFactory(
    private val repository: QuizRepository,
    private val bookmarkRepository: BookmarkRepository,
    private val userId: Int,
    private val quizSet: QuizSet,
    private val isRestart: Boolean,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts QuizViewModel or any supertype of it, so the unchecked cast to
        // T holds because the object built is a QuizViewModel.
        if (modelClass.isAssignableFrom(QuizViewModel::class.java)) {
            return QuizViewModel(repository, bookmarkRepository, userId, quizSet, isRestart) as T
        }
        // Any other requested class fails at once rather than returning the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
