package com.example.quizer.core.network

/**
 * The server hands responses back unchanged from quizzes/start on the next resume.
 */
data class SaveProgressRequest(
    val sessionId: Int,
    val currentIndex: Int,
    val responses: AnswersPayload
)
