/*
 * Request body that carries the stored refresh token when NetworkClient renews the session.
 */
package com.example.quizer.core.network

data class RefreshRequest(
    val refresh_token: String
)
