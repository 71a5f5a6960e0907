/*
 * Holds one immutable snapshot of the quiz screen's state, with defaults describing a session
 * before anything is loaded.
 */
package com.example.quizer.feature.quiz

import com.example.quizer.domain.model.LeaderboardEntry
import com.example.quizer.domain.model.QuizQuestionExt
import com.example.quizer.feature.testlist.LoadState

/**
 * Every field has a default, so QuizUiState() gives the starting state and updates can use copy to
 * change only some fields.
 */
data class QuizUiState(
    val sessionId: Int = 0,
    val currentQuestionIndex: Int = 0,
    val selectedAnswers: Map<Int, String> = emptyMap(),
    val timeTakenPerQuestion: Map<Int, Int> = emptyMap(),
    val isFinished: Boolean = false,
    val timeLeftSeconds: Int = Int.MAX_VALUE,
    val sessionLoaded: Boolean = false,
    val favoriteQuestionIds: Set<String> = emptySet(),
    val showReportDialog: Boolean = false,
    val questionsLoaded: Boolean = false,
    val questions: List<QuizQuestionExt> = emptyList(),
    val leaderboardState: LoadState<List<LeaderboardEntry>> = LoadState.Loading,
)
