/*
 * Generic envelope for server replies: success flag, typed data, optional error message.
 */
package com.example.quizer.core.network

data class ApiResponse<T>(
    val success: Boolean,
    val data: T,
    val error: String? = null
)
