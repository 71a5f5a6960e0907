/*
 * Wraps the bookmark endpoints of the shared API client in suspend calls that run on the IO
 * dispatcher. The read path turns the server's ID list into strings, and the toggle path parses a
 * string ID before sending it. Both methods turn thrown exceptions and rejected responses into
 * failed Results.
 */
package com.example.quizer.data.repository

import android.content.Context
import com.example.quizer.core.network.ApiService
import com.example.quizer.core.network.BookmarkRequest
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.util.safeInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ============================================================================
// BookmarkRepository
//
// Returns Result<> (one-shot operations)
//
// Methods take questionId as String, but the backend uses integer IDs.
// Conversion happens here.
// ============================================================================

class BookmarkRepository(private val context: Context) {

    private val api = NetworkClient.apiService

    suspend fun getBookmarkedQuestionIds(): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getBookmarks()
            // A call counts as successful only when the HTTP status succeeds and the body's
            // success flag is true, so a missing body also fails.
            if (response.isSuccessful && response.body()?.success == true) {
                // data is a list of integer question IDs
                val ids = ((response.body()?.data as? List<*>) ?: emptyList<Any>())
                    .map { it.safeInt().toString() }
                // If data is null or not a list, this still succeeds with an empty list.
                Result.success(ids)
            } else {
                Result.failure(Exception("Failed to fetch bookmarks"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun toggleBookmark(questionId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // A non-numeric ID such as "abc" fails here, before any network call.
            val qId = questionId.toIntOrNull() ?: return@withContext Result.failure(Exception("Invalid question ID"))
            val resp = api.toggleBookmark(BookmarkRequest(qId))
            if (resp.isSuccessful && resp.body()?.success == true) {
                val data = resp.body()?.data as? Map<*, *>
                // If the body has no boolean "bookmarked" entry, the result defaults to true.
                Result.success((data?.get("bookmarked") as? Boolean) ?: true)
            } else {
                Result.failure(Exception("Failed to toggle bookmark"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
