/*
 * Wraps the load, rename and photo-upload endpoints as suspend calls that run on the IO dispatcher
 * and return Result<User>. Each call hands its Retrofit response to toUserResult, which turns an
 * accepted body into a User through mapToUser. Any exception thrown by the call is caught and
 * becomes a failure instead of reaching the screen. mapToUser is internal so other repositories in
 * the package can build the same User from a server map.
 */
package com.example.quizer.data.repository

import android.content.Context
import com.example.quizer.core.network.ApiResponse
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.network.UpdateProfileRequest
import com.example.quizer.core.util.safeInt
import com.example.quizer.domain.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

// ============================================================================
// ProfileRepository
//
// Returns Result<> (one-shot operations). Every call answers with the whole
// user, so the screen always shows what the server stored.
// ============================================================================

class ProfileRepository(private val context: Context) {

    private val api = NetworkClient.apiService

    suspend fun getProfile(): Result<User> = withContext(Dispatchers.IO) {
        try {
            toUserResult(api.getProfile(), "Failed to load profile")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateProfile(firstName: String, lastName: String?): Result<User> = withContext(Dispatchers.IO) {
        try {
            toUserResult(api.updateProfile(UpdateProfileRequest(firstName, lastName)), "Failed to update profile")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The part is named "profile_pic", the form field the server reads the file from.
     */
    suspend fun uploadProfilePic(bytes: ByteArray, fileName: String, mimeType: String): Result<User> = withContext(Dispatchers.IO) {
        try {
            // The bytes are sent unchanged under the given MIME type. If that string cannot be
            // parsed, toMediaTypeOrNull gives null and the part carries no content type.
            val part = MultipartBody.Part.createFormData(
                "profile_pic", fileName, bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            )
            toUserResult(api.uploadProfilePic(part), "Failed to upload photo")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Success needs an HTTP 2xx, success == true and a data object, all three together. Retrofit's
     * body() is null for non-2xx answers, so a 500 always yields fallbackError; the server's own
     * error text is shown only when a 2xx answer says success is false.
     */
    private fun toUserResult(response: Response<ApiResponse<Any>>, fallbackError: String): Result<User> {
        val body = response.body()
        val data = body?.data as? Map<*, *>
        return if (response.isSuccessful && body?.success == true && data != null) {
            Result.success(mapToUser(data))
        } else {
            Result.failure(Exception(body?.error ?: fallbackError))
        }
    }
}

/**
 * Maps the server's user object; profile_pic stays relative to SERVER_BASE when it is a path.
 */
internal fun mapToUser(m: Map<*, *>): User = User(
    id = safeInt(m["id"]),
    firstName = m["first_name"] as? String ?: "",
    lastName = m["last_name"] as? String,
    email = m["email"] as? String ?: "",
    role = m["role"] as? String ?: "",
    profilePic = m["profile_pic"] as? String
)
