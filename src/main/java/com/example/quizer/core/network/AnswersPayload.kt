/*
 * Body of quiz answers keyed by string, plus per-question times and time left.
 */
package com.example.quizer.core.network

data class AnswersPayload(
    val answers: Map<String, String>,
    val timeTakenPerQuestion: Map<String, Int> = emptyMap(),
    val timeLeft: Int
)
