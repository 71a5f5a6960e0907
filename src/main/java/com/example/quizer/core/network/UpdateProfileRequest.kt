package com.example.quizer.core.network

/**
 * Only the names are editable; a null last name clears it.
 */
data class UpdateProfileRequest(
    val first_name: String,
    val last_name: String?
)
