/*
 * Holds a chapter's id, name, optional description and its quiz sets.
 */
package com.example.quizer.domain.model

data class ChapterDetail(
    val id: String,
    val name: String,
    val description: String?,
    val quizSets: List<QuizSet>
)
