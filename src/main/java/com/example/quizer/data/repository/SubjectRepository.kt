/*
 * Loads subjects, chapters and practice sets from the remote API and turns the loosely typed maps
 * in each response into domain models. Each Flow method builds a cold flow that makes one request
 * on collection, checks both the HTTP status and the body's success flag, maps the data list and
 * emits it once. Failures become IOException, go through retryOnNetworkError, and all the work
 * runs on Dispatchers.IO. The suspend methods instead turn errors into an empty list or false and
 * rethrow only cancellation. Enrollment state is copied into AuthManager after a successful
 * enrolled-only fetch or enrollment update.
 */
package com.example.quizer.data.repository

import android.content.Context
import com.example.quizer.core.network.EnrollmentRequest
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.util.decodeHtml
import com.example.quizer.core.util.retryOnNetworkError
import com.example.quizer.core.util.safeInt
import com.example.quizer.data.auth.AuthManager
import com.example.quizer.domain.model.Chapter
import com.example.quizer.domain.model.ChapterDetail
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.domain.model.Subject
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class SubjectRepository(private val context: Context) {
    private val api = NetworkClient.apiService

    /**
     * Passes 1 as the enrollment filter when enrolledOnly is set, otherwise null.
     */
    fun getSubjects(enrolledOnly: Boolean = false): Flow<List<Subject>> = flow {
        val response = api.getSubjects(if (enrolledOnly) 1 else null)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            // Data that is not a list gives an empty list, and entries that are not maps are
            // dropped. The index handed to mapToSubject is the position after that filtering.
            val list = (body.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().mapIndexed { index, m -> mapToSubject(m, index) }
            if (enrolledOnly) {
                // Only the filtered call updates the flag, because an unfiltered list says nothing
                // about enrollment. An empty result clears the flag.
                AuthManager.setHasEnrolledSubjects(context, list.isNotEmpty())
            }
            emit(list)
        } else {
            // The server's own error text is preferred over the generic message with the HTTP
            // code.
            throw IOException(body?.error ?: "Failed to fetch subjects: ${response.code()}")
        }
    }.retryOnNetworkError().flowOn(Dispatchers.IO)

    /**
     * Uses the same request and mapping as getSubjects, but has no retry and does not touch the
     * enrollment flag. Any failure, including one the server reports, yields an empty list, so
     * callers cannot tell an error from having no subjects.
     */
    suspend fun getSubjectsSync(enrolledOnly: Boolean = false): List<Subject> = withContext(Dispatchers.IO) {
        try {
            val response = api.getSubjects(if (enrolledOnly) 1 else null)
            if (response.isSuccessful && response.body()?.success == true) {
                 (response.body()?.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>()
                    .mapIndexed { index, m -> mapToSubject(m, index) }
            } else emptyList()
        } catch (e: Exception) {
            // Rethrowing keeps coroutine cancellation working instead of being mistaken for a
            // failed request.
            if (e is CancellationException) throw e
            emptyList()
        }
    }

    /**
     * Sends the complete list of subject ids and returns true only when both the status and the
     * body flag report success.
     */
    suspend fun updateEnrollments(subjectIds: List<Int>): Boolean = withContext(Dispatchers.IO) {
        try {
            val response = api.updateEnrollments(EnrollmentRequest(subjectIds))
            val success = response.isSuccessful && response.body()?.success == true
            if (success) {
                 // A successful update with an empty id list records that the user has no enrolled
                 // subjects.
                 AuthManager.setHasEnrolledSubjects(context, subjectIds.isNotEmpty())
            }
            success
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            false
        }
    }

    fun getChaptersForSubject(subjectId: String): Flow<List<Chapter>> = flow {
        // A non-numeric id ends the flow without emitting, so collectors complete with no value
        // rather than an error.
        val sId = subjectId.toIntOrNull() ?: return@flow
        val response = api.getChapters(sId)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            val list = (body.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().map { m ->
                Chapter(id = safeInt(m["id"]).toString(), title = (m["name"] as? String).orEmpty())
            }
            emit(list)
        } else {
            throw IOException(body?.error ?: "Failed to get chapters: ${response.code()}")
        }
    }.retryOnNetworkError().flowOn(Dispatchers.IO)

    fun getChapterDetail(subjectId: String, chapterId: String): Flow<ChapterDetail> = flow {
        val sId = subjectId.toIntOrNull() ?: return@flow
        val chId = chapterId.toIntOrNull() ?: return@flow
        val response = api.getPracticeSets(sId, chId)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            val remoteSets = (body.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().map { m -> 
                mapToQuizSet(m, "chapter", chapterId)
            }
            // The title is fixed as "Chapter" and the third field is null. Every set is pinned to
            // the requested chapterId and defaults to type "chapter".
            emit(ChapterDetail(chapterId, "Chapter", null, remoteSets))
        } else {
            throw IOException(body?.error ?: "Failed to get chapter detail: ${response.code()}")
        }
    }.retryOnNetworkError().flowOn(Dispatchers.IO)

    fun getSubjectSets(subjectId: String, typeFilter: String): Flow<List<QuizSet>> = flow {
        val sId = subjectId.toIntOrNull() ?: return@flow
        // typeFilter goes to the server and also becomes the type for any set whose map has none.
        val response = api.getPracticeSets(sId, null, typeFilter)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            val sets = (body.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().map { m ->
                mapToQuizSet(m, typeFilter)
            }
            emit(sets)
        } else {
            throw IOException(body?.error ?: "Failed to get subject sets: ${response.code()}")
        }
    }.retryOnNetworkError().flowOn(Dispatchers.IO)

    fun getAllSubjectSets(subjectId: String): Flow<List<QuizSet>> = flow {
        val sId = subjectId.toIntOrNull() ?: return@flow
        val response = api.getPracticeSets(sId, null, null)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            val remoteData = (body.data as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().map { m -> 
                mapToQuizSet(m, "practice")
            }
            emit(remoteData)
        } else {
            throw IOException(body?.error ?: "Failed to get all subject sets: ${response.code()}")
        }
    }.retryOnNetworkError().flowOn(Dispatchers.IO)

    /**
     * The order falls back to index + 1 when serial_number is absent, so the third entry gets
     * order 3. is_enrolled counts only when it equals 1.
     */
    internal fun mapToSubject(m: Map<String, Any>, index: Int): Subject {
        val idStr = safeInt(m["id"]).toString()
        return Subject(
            id = idStr,
            name = m["name"] as? String ?: "Unknown",
            order = safeInt(m["serial_number"], index + 1),
            iconUrl = m["icon_url"] as? String,
            bannerUrl = m["banner_url"] as? String,
            chapterCount = safeInt(m["chapter_count"]),
            setCount = safeInt(m["practice_set_count"]),
            completedCount = safeInt(m["completed_count"]),
            isEnrolled = safeInt(m["is_enrolled"]) == 1
        )
    }

    internal  fun mapToQuizSet(m: Map<String, Any>, defaultType: String, explicitChapterId: String? = null): QuizSet {
        val setId = safeInt(m["id"]).toString()
        val chapIdVal = m["chapter_id"]
        // An explicit chapter id always wins. Otherwise chapter_id is kept only when it is
        // positive, so 0 or a missing key gives null.
        val finalChapterId = explicitChapterId ?: if (chapIdVal != null && safeInt(chapIdVal) > 0) safeInt(chapIdVal).toString() else null

        // A missing name becomes "Set 12" for id 12. lastScore stays null when the key is absent,
        // which separates never scored from a score of 0.
        return QuizSet(
            id = setId,
            name = decodeHtml(m["name"] as? String ?: "Set $setId"),
            duration = safeInt(m["duration"]),
            type = (m["type"] as? String) ?: defaultType,
            questions = emptyList(),
            userStatus = (m["user_status"] as? String) ?: "not_started",
            lastScore = if (m["last_score"] != null) safeInt(m["last_score"]) else null,
            lastIndex = safeInt(m["last_index"]),
            lastDate = m["last_date"] as? String,
            totalQuestions = safeInt(m["total_questions"]),
            wasCompleted = m["was_completed"] as? Boolean ?: false,
            chapterId = finalChapterId
        )
    }
}
