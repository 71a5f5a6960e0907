package com.example.quizer.data.repository

import android.content.Context
import com.example.quizer.core.network.ApiResponse
import com.example.quizer.core.network.LoginRequest
import com.example.quizer.core.network.LogoutRequest
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.network.SignupRequest
import com.example.quizer.data.auth.AuthManager
import com.example.quizer.domain.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

// ============================================================================
// AuthRepository
//
// Returns Result<> (one-shot operations). A failure carries the server's error
// text as its message, so the screen can show it as is.
// ============================================================================

class AuthRepository(private val context: Context) {

    private val api = NetworkClient.apiService

    suspend fun login(login: String, password: String): Result<User> = withContext(Dispatchers.IO) {
        try {
            startSession(api.login(LoginRequest(login, password)))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun signup(firstName: String, lastName: String?, email: String, password: String): Result<User> = withContext(Dispatchers.IO) {
        try {
            startSession(api.signup(SignupRequest(firstName, lastName, email, password)))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The local session is cleared whatever the server answers, so the user is signed out even
     * offline; the Result only tells whether the server revoked the refresh token too.
     */
    suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) {
        val refreshToken = AuthManager.getRefreshToken(context)
        val result = try {
            if (refreshToken == null) {
                Result.success(Unit)
            } else {
                val response = api.logout(LogoutRequest(refreshToken))
                if (response.isSuccessful && response.body()?.success == true) Result.success(Unit)
                else Result.failure(Exception(response.body()?.error ?: "Failed to sign out"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
        AuthManager.clear(context)
        NetworkClient.setAuthToken(null)
        result
    }

    /**
     * Login and signup both answer {access_token, refresh_token, user}; the session is saved and
     * the token used from the next request on.
     */
    private fun startSession(response: Response<ApiResponse<Any>>): Result<User> {
        val body = response.body()
        if (!response.isSuccessful || body?.success != true) {
            return Result.failure(Exception(body?.error ?: "Request failed: ${response.code()}"))
        }
        val data = body.data as? Map<*, *> ?: return Result.failure(Exception("Invalid server response"))
        val user = mapToUser(data["user"] as? Map<*, *> ?: emptyMap<String, Any>())
        val accessToken = data["access_token"] as? String ?: ""
        AuthManager.saveSession(context, accessToken, data["refresh_token"] as? String ?: "", user.id)
        NetworkClient.setAuthToken(accessToken)
        return Result.success(user)
    }
}
