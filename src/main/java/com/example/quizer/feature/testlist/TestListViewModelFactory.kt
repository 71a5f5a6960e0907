/*
 * Builds TestListViewModel for ViewModelProvider and passes its constructor arguments through
 * unchanged, so the screen's subject, user, starting chapter and starting tab reach the ViewModel.
 */
package com.example.quizer.feature.testlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.quizer.core.network.NetworkMonitor
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository

class TestListViewModelFactory(
    private val repository: QuizRepository,
    private val subjectRepository: SubjectRepository,
    private val networkMonitor: NetworkMonitor,
    private val subjectId: String,
    private val userId: Int,
    private val initialChapterId: String?,
    private val initialTabIdx: Int
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes when the requested class is TestListViewModel or one of its supertypes,
        // which makes the unchecked cast to T hold; any other class throws
        // IllegalArgumentException with its name.
        if (modelClass.isAssignableFrom(TestListViewModel::class.java)) {
            return TestListViewModel(repository, subjectRepository, networkMonitor, subjectId, userId, initialChapterId, initialTabIdx) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
