/*
 * Immutable value model of a quiz set: its questions plus status, score, position and date fields.
 */
package com.example.quizer.domain.model

/**
 * Only id and name must be given; the rest default, such as type "practice", userStatus
 * "not_started" and lastScore null.
 */
data class QuizSet(
    val id: String,
    val name: String,
    val duration: Int = 0,
    val type: String = "practice",
    val questions: List<QuizQuestionExt> = emptyList(),
    val userStatus: String = "not_started",
    val lastScore: Int? = null,
    val lastIndex: Int = 0,
    val lastDate: String? = null,
    val totalQuestions: Int = 0,
    val wasCompleted: Boolean = false,
    val chapterId: String? = null
)
