/*
 * Immutable value model naming a quiz set with its subject and chapter.
 */
package com.example.quizer.domain.model

/**
 * Every field must be given except duration, which defaults to 0, and type, which defaults to
 * "practice".
 */
data class RecentQuiz(
    val setId: String,
    val setName: String,
    val subjectName: String,
    val chapterName: String,
    val currentQuestion: Int,
    val totalQuestions: Int,
    val subjectId: String,
    val chapterId: String,
    val duration: Int = 0,
    val type: String = "practice"
)
