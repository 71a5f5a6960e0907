package com.example.quizer.core.network

/**
 * Snake-case names are kept because Gson serializes the field names exactly as written.
 */
data class SignupRequest(
    val first_name: String,
    val last_name: String?,
    val email: String,
    val password: String
)
