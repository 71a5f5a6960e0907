/*
 * Wraps the app's network API for quiz sessions, progress saving, finishing, reports, leaderboards
 * and question lists, and runs each call on the IO dispatcher. A call counts as successful only
 * when the HTTP response succeeds and the body's success flag is true. The two list flows emit a
 * fallback list or nothing instead of throwing, while the suspend calls wrap the outcome in a
 * Result. Loosely typed JSON maps are turned into domain models through casts and safeInt, with a
 * default for each missing field. parseQuestions accepts option and answer fields as lists, JSON
 * strings or comma text, and resolves them to one correct option index.
 */
package com.example.quizer.data.repository

import android.content.Context
import com.example.quizer.core.network.AnswersPayload
import com.example.quizer.core.network.FinishQuizRequest
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.network.ReportRequest
import com.example.quizer.core.network.SaveProgressRequest
import com.example.quizer.core.network.StartQuizRequest
import com.example.quizer.core.util.decodeHtml
import com.example.quizer.core.util.safeInt
import com.example.quizer.domain.model.ExamDetail
import com.example.quizer.domain.model.QuizQuestionExt
import com.example.quizer.domain.model.RecentQuiz
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class QuizRepository(private val context: Context) {
    private val api = NetworkClient.apiService
    /**
     * A single Gson instance, used by parseQuestions to read option and answer fields that arrive
     * as JSON text inside a string.
     */
    private val gson = Gson()

    /**
     * Emits exactly one list. An unsuccessful response, data that is not a list, or any exception
     * all produce an empty list, so collectors never see an error.
     */
    fun getOngoingSessions(): Flow<List<RecentQuiz>> = flow {
        try {
            val response = api.getOngoingSessions()
            if (response.isSuccessful && response.body()?.success == true) {
                val listRaw = response.body()?.data as? List<*> ?: emptyList<Any>()
                // Entries that are not maps are dropped. chapter_name falls back to set_type with
                // its first letter capitalised, so "mock" gives "Mock", and then to "". The type
                // falls back to "practice" when set_type is absent.
                val sessions = listRaw.mapNotNull { it as? Map<String, Any?> }.map { m ->
                    RecentQuiz(
                        setId = m["set_id"].safeInt().toString(),
                        setName = m["set_name"] as? String ?: "Quiz",
                        subjectName = m["subject_name"] as? String ?: "",
                        chapterName = (m["chapter_name"] as? String ?: (m["set_type"] as? String)?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } ?: ""),
                        currentQuestion = m["current_index"].safeInt(),
                        totalQuestions = m["total_questions"].safeInt(),
                        subjectId = m["subject_id"].safeInt().toString(),
                        chapterId = m["chapter_id"].safeInt().toString(),
                        duration = m["duration"].safeInt(),
                        type = m["set_type"] as? String ?: "practice"
                    )
                }
                emit(sessions)
            } else {
                emit(emptyList())
            }
        } catch (e: Exception) {
            emit(emptyList())
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Starts or resumes a session for the set, and restart is passed through in the request. A
     * successful response whose data is not a map still succeeds, but with an empty map, so
     * callers must check for the keys they need.
     */
    suspend fun getQuizSession(setId: Int, type: String? = null, restart: Boolean = false): Result<Map<String, Any?>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getQuizSession(StartQuizRequest(setId, type, restart))
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data as? Map<String, Any?> ?: emptyMap()
                Result.success(data)
            } else {
                Result.failure(Exception("Failed to get session"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateQuizProgress(sessionId: Int, index: Int, responses: Map<String, Any?>) = withContext(Dispatchers.IO) {
        try {
            // Each entry falls back to a default when it is missing or has another type. For
            // example, a timeLeft stored as a Long fails the Int cast and is sent as 0.
            val answers = responses["answers"] as? Map<String, String> ?: emptyMap()
            val timeTaken = responses["timeTakenPerQuestion"] as? Map<String, Int> ?: emptyMap()
            val timeLeft = responses["timeLeft"] as? Int ?: 0

            val response = api.updateQuizProgress(
                SaveProgressRequest(sessionId, index, AnswersPayload(answers, timeTaken, timeLeft))
            )
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(true)
            } else {
                Result.failure(Exception("Failed to save progress: ${response.body()?.error}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns success(true) only when both the HTTP status and the body flag pass. Anything else,
     * including a thrown exception, becomes a failure.
     */
    suspend fun finishQuiz(sessionId: Int, score: Int) = withContext(Dispatchers.IO) {
        try {
            val response = api.finishQuiz(FinishQuizRequest(sessionId, score))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(true)
            } else {
                Result.failure(Exception("Failed to finish quiz"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Emits parsed questions only on success. A non-numeric setId or an unsuccessful response ends
     * the flow without emitting anything, while an exception emits an empty list, so collectors
     * must handle both outcomes.
     */
    fun getQuestionsForSet(setId: String, type: String? = null): Flow<List<QuizQuestionExt>> = flow {
        try {
            val id = setId.toIntOrNull() ?: return@flow
            val response = api.getQuestions(id, type)
            if (response.isSuccessful && response.body()?.success == true) {
                val questions = parseQuestions(response.body()?.data)
                emit(questions)
            }
        } catch (e: Exception) {
            emit(emptyList())
        }
    }.flowOn(Dispatchers.IO)

    suspend fun submitReport(questionId: String?, reportType: String?, description: String?): Result<String> = withContext(Dispatchers.IO) {
        try {
            val response = api.submitReport(ReportRequest(questionId, reportType, description))
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success("Report submitted successfully")
            } else {
                // Prefers the server's error text and uses the generic message only when none is
                // returned.
                Result.failure(Exception(response.body()?.error ?: "Failed to submit report"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Leaderboard rows come from the set's sessions endpoint. Rows that are not maps are dropped,
     * and data that is not a list gives an empty success.
     */
    suspend fun getLeaderboard(setId: Int): Result<List<Map<String, Any?>>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getQuizSessions(setId)
            if (response.isSuccessful && response.body()?.success == true) {
                val rawList = response.body()?.data as? List<*> ?: emptyList<Any>()
                val list = rawList.mapNotNull { it as? Map<String, Any?> }
                Result.success(list)
            } else {
                Result.failure(Exception(response.body()?.error ?: "Failed to fetch leaderboard data"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    internal fun parseQuestions(bodyData: Any?): List<QuizQuestionExt> {
        // Accepts either a bare list of questions or a map holding them under "questions". Any
        // other shape returns an empty list.
        val qList = when (bodyData) {
            is List<*> -> bodyData.mapNotNull { it as? Map<String, Any?> }
            is Map<*, *> -> (bodyData["questions"] as? List<*>)?.mapNotNull { it as? Map<String, Any?> }
            else -> null
        } ?: return emptyList()

        return qList.map { q ->
            val optionsRaw = q["options"]
            // correct_options takes priority over correct_answer when both are present.
            val correctRaw = q["correct_options"] ?: q["correct_answer"]
            val options = mutableListOf<String>()
            val optionIds = mutableListOf<String>()

            if (optionsRaw is List<*>) {
                // A list of maps fills the text and id lists in parallel. Plain items add only
                // text, which leaves the id list empty for id-less input.
                optionsRaw.forEach {
                    if (it is Map<*, *>) {
                        options.add(it["text"]?.toString() ?: "")
                        optionIds.add(it["id"]?.toString() ?: "")
                    } else {
                        options.add(it.toString())
                    }
                }
            } else if (optionsRaw is String) {
                try {
                    // A string is first read as a JSON array of id/text objects. If that parse
                    // fails, it is split on commas instead, so "A, B" gives options A and B with
                    // no ids.
                    val parsedOptions = gson.fromJson<List<Map<String, String>>>(
                        optionsRaw,
                        object : TypeToken<List<Map<String, String>>>() {}.type
                    )
                    parsedOptions.forEach {
                        options.add(it["text"] ?: "")
                        optionIds.add(it["id"] ?: "")
                    }
                } catch (e: Exception) {
                    optionsRaw.split(",").forEach { options.add(it.trim()) }
                }
            }

            var correctIndex = -1
            val correctList = mutableListOf<String>()

            if (correctRaw is List<*>) {
                correctRaw.forEach { correctList.add(it.toString()) }
            } else if (correctRaw is String) {
                try {
                    // As with the options, a JSON array string is tried first and comma splitting
                    // second. Only the first value found is used below.
                    val parsedAnswer = gson.fromJson<List<String>>(
                        correctRaw,
                        object : TypeToken<List<String>>() {}.type
                    )
                    correctList.addAll(parsedAnswer)
                } catch (e: Exception) {
                    correctRaw.split(",").forEach { correctList.add(it.trim()) }
                }
            }

            // Resolve the correct option by id, then 1-based number, then letter, then option text
            if (correctList.isNotEmpty()) {
                val firstMatch = correctList[0]
                if (optionIds.isNotEmpty()) {
                    // An id match wins whenever ids are known. indexOf returns -1 when no id
                    // matches, which lets the later checks run.
                    correctIndex = optionIds.indexOf(firstMatch)
                }
                if (correctIndex == -1) {
                    // A value that parses as a number is taken as a 1-based position, so "3"
                    // becomes 2. A number outside the options, such as "0", falls through to the
                    // letter check, where digits are out of range, and then to the text match.
                    val numericOffset = firstMatch.toIntOrNull()?.minus(1)?.takeIf { it in options.indices } ?: -1
                    if (numericOffset != -1) correctIndex = numericOffset
                    else if (firstMatch.length == 1) {
                        // A single letter maps to a 0-based index by its distance from 'a', so "C"
                        // or "c" gives 2. Longer text goes on to the text match.
                        val charMatch = firstMatch.lowercase().firstOrNull()?.code?.minus('a'.code) ?: -1
                        if (charMatch in options.indices) correctIndex = charMatch
                    }
                }
                // The last fallback compares against the raw, not yet HTML-decoded option text. If
                // nothing matches, correctIndex stays -1 and is stored as "-1".
                if (correctIndex == -1) {
                    correctIndex = options.indexOf(firstMatch)
                }
            }

            val examsRaw = q["exams"] as? List<*>
            val examDetails = examsRaw?.mapNotNull { it as? Map<String, Any?> }?.map {
                ExamDetail(
                    exam = it["exam_name"] as? String ?: "",
                    year = when (val yearVal = it["year"]) {
                        is Number -> yearVal.toInt().toString()
                        is String -> yearVal
                        else -> ""
                    }
                )
            }

            // An empty exam list becomes null. When no options were parsed, four placeholder
            // options are used, but the correct index was already computed against the empty list.
            // A question is bookmarked only when is_bookmarked reads as 1.
            QuizQuestionExt(
                id = q["id"].safeInt().toString(),
                question = decodeHtml((q["stem"] as? String ?: q["question"] as? String) ?: ""),
                examDetails = examDetails?.takeIf { it.isNotEmpty() },
                options = options.ifEmpty { listOf("Option A", "Option B", "Option C", "Option D") }.map { decodeHtml(it) },
                optionIds = optionIds,
                correctAnswer = correctIndex.toString(),
                explanation = (q["explanation"] as? String)?.let { decodeHtml(it) },
                isBookmarked = q["is_bookmarked"].safeInt() == 1
            )
        }
    }
}
