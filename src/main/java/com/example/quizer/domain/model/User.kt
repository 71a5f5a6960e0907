/*
 * Immutable value model of a user account.
 */
package com.example.quizer.domain.model

/**
 * lastName may be null but has no default, so every caller must pass it.
 */
data class User(
    val id: Int,
    val firstName: String,
    val lastName: String?,
    val email: String,
    val role: String,
    val profilePic: String? = null
)
