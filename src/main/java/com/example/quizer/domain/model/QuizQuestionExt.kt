package com.example.quizer.domain.model

data class QuizQuestionExt(
    val id: String,
    val question: String,
    val examDetails: List<ExamDetail>?,
    val options: List<String>,
    val optionIds: List<String> = emptyList(),
    val correctAnswer: String,
    val explanation: String?,
    val isBookmarked: Boolean = false
) {
    // correctAnswer is read as an option index; if that fails it is returned as is
    val correctOptionId: String
        get() = try {
            // An index outside optionIds, including the empty default, throws and falls back to
            // correctAnswer.
            optionIds[correctAnswer.toInt()]
        } catch (e: Exception) {
            correctAnswer
        }
        
    /**
     * Same lookup against options: "2" gives options[2], while non-numeric text comes back
     * unchanged.
     */
    val correctOptionStr: String
        get() = try {
            options[correctAnswer.toInt()]
        } catch (e: Exception) {
            correctAnswer
        }
}
