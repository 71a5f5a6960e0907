/*
 * Immutable value model of a subject with counts and optional image URLs.
 */
package com.example.quizer.domain.model

/**
 * Only id, name and order must be given; the three counts default to zero.
 */
data class Subject(
    val id: String,
    val name: String,
    val order: Int,
    val iconUrl: String? = null,
    val bannerUrl: String? = null,
    val chapterCount: Int = 0,
    val setCount: Int = 0,
    val completedCount: Int = 0,
    val isEnrolled: Boolean = false
)
