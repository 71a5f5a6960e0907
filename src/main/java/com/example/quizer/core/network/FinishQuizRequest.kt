/*
 * Body that closes a quiz session by id with its final score.
 */
package com.example.quizer.core.network

data class FinishQuizRequest(
    val sessionId: Int,
    val score: Int
)
