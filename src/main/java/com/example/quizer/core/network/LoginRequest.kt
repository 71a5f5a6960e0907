/*
 * Credentials body posted to auth/login, carrying the login string and password.
 */
package com.example.quizer.core.network

data class LoginRequest(
    val login: String,
    val password: String
)
