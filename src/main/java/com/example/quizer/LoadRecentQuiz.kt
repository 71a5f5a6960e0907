/*
 * Rebuilds a quiz selection from a RecentQuiz record and writes it into the caller's Compose state
 * holders so the quiz can be resumed. It looks up the full subject, builds a QuizSet with no
 * questions loaded, fills every state holder, and switches currentScreen last.
 */
package com.example.quizer

import androidx.compose.runtime.MutableState
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.domain.model.RecentQuiz
import com.example.quizer.domain.model.Subject

/**
 * Loads a recent quiz by navigating to QuizScreen to continue it.
 */
suspend fun loadRecentQuiz(
    activity: MainActivity,
    recent: RecentQuiz,
    selectedQuizSet: MutableState<QuizSet?>,
    selectedSubject: MutableState<Subject?>,
    selectedChapterId: MutableState<String?>,
    isQuizRestart: MutableState<Boolean>,
    quizSessionKey: MutableState<String>,
    previousScreen: MutableState<String?>,
    currentScreen: MutableState<String>
) {
    val subjects = activity.appContainer.subjectRepository.getSubjectsSync()
    // find returns null when no loaded subject has this id; that case is handled below.
    val subject = subjects.find { it.id == recent.subjectId }

    // lastIndex carries the saved position, so the quiz resumes at recent.currentQuestion.
    val quizSet = QuizSet(
        id = recent.setId,
        name = recent.setName,
        duration = recent.duration,
        type = recent.type,
        questions = emptyList(),
        userStatus = "ongoing",
        lastIndex = recent.currentQuestion,
        totalQuestions = recent.totalQuestions
    )
    selectedQuizSet.value = quizSet
    
    // Falls back to a Subject built from the record's own id and name.
    val subjectToSet = subject ?: Subject(recent.subjectId, recent.subjectName, 0)
    selectedSubject.value = subjectToSet
    selectedChapterId.value = recent.chapterId
    
    isQuizRestart.value = false
    // The timestamp gives each resume a distinct key, even for the same set.
    quizSessionKey.value = "session_${recent.setId}_${System.currentTimeMillis()}"
    previousScreen.value = "home"
    
    // Navigate to quiz screen
    currentScreen.value = "quiz"
}
