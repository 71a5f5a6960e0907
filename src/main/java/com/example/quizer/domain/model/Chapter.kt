package com.example.quizer.domain.model

/**
 * title holds the chapter's name as the server sends it.
 */
data class Chapter(
    val id: String,
    val title: String
)
