package com.example.quizer.core.network

/**
 * The refresh token is rotated on every renewal, so both tokens must be stored again.
 */
data class RefreshResponse(
    val access_token: String,
    val refresh_token: String
)
