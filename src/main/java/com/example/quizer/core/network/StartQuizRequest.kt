package com.example.quizer.core.network

/**
 * restart asks the server for a fresh session even when one is ongoing or completed.
 */
data class StartQuizRequest(
    val setId: Int,
    val type: String?,
    val restart: Boolean
)
