/*
 * Drives one quiz attempt. It collects the set's questions and, on each emission, restores the
 * saved session, then runs a one-second timer. Answers, position and remaining time are written
 * back through QuizRepository. User actions change the single QuizUiState flow and then call
 * doSave, which debounces writes; saveProgressSync writes at once for callers that must wait for
 * it. finishQuiz marks the attempt finished, stops the timer and scores the answers locally. It
 * reports the score only when a positive session id was restored, then loads a leaderboard that
 * keeps each user's best attempt and ranks it.
 */
package com.example.quizer.feature.quiz

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.quizer.core.util.safeInt
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.domain.model.LeaderboardEntry
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.feature.testlist.LoadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class QuizViewModel(
    private val repository: QuizRepository,
    private val bookmarkRepository: BookmarkRepository,
    private val userId: Int,
    private val quizSet: QuizSet,
    private val isRestart: Boolean
) : ViewModel() {

    /**
     * Until the question flow emits, the index is the set's lastIndex and the question list is
     * whatever QuizUiState defaults to.
     */
    private val _uiState = MutableStateFlow(
        QuizUiState(currentQuestionIndex = quizSet.lastIndex)
    )
    val uiState: StateFlow<QuizUiState> = _uiState.asStateFlow()

    /**
     * timerJob holds the one running ticker, and startTimer cancels it before launching another.
     * saveJob holds only the debounced save; forced saves are not stored in it.
     */
    private var timerJob: Job? = null
    private var saveJob: Job? = null

    init {
        initializeQuiz()
        loadBookmarks()
    }

    private fun initializeQuiz() {
        val setId = quizSet.id
        val setType = quizSet.type
        
        // Restore the session each time the question list is emitted
        viewModelScope.launch {
            // Every emission re-reads the session, overwrites index, answers and timer in the
            // state, and then restarts the timer. A question list that changes mid-quiz therefore
            // resets progress to the persisted values.
            repository.getQuestionsForSet(setId, setType).collect { questions ->
                val sessionResult = repository.getQuizSession(setId.toInt(), setType, isRestart)
                _uiState.update { state ->
                    if (sessionResult.isSuccess) {
                        val data = sessionResult.getOrNull() ?: emptyMap()
                        // A missing or non-numeric id becomes 0, and doSave and saveProgressSync
                        // skip persisting when sessionId is 0 or less.
                        val id = anyToInt(data["id"]) ?: 0
                        val index = anyToInt(data["current_index"]) ?: quizSet.lastIndex
                        
                        val responses = data["responses"] as? Map<*, *>
                        
                        // Answers may come either as a Map or as a List
                        val answersMap = responses?.get("answers") as? Map<*, *>
                        val answersList = responses?.get("answers") as? List<*>
                        
                        val selectedAnswers = mutableMapOf<Int, String>()
                        // A map such as {"2": "b"} restores as index 2 → "b", and keys that are
                        // not integers are dropped. A list such as ["a", null, "c"] restores by
                        // position as {0: "a", 2: "c"}.
                        if (answersMap != null) {
                            answersMap.forEach { (k, v) ->
                                val key = k.toString().toIntOrNull()
                                if (key != null && v != null) selectedAnswers[key] = v.toString()
                            }
                        } else if (answersList != null) {
                            answersList.forEachIndexed { idx, v ->
                                if (v != null) selectedAnswers[idx] = v.toString()
                            }
                        }
                        
                        // Entries whose key is not an integer or whose value anyToInt cannot
                        // convert are skipped.
                        val timeTakenMap = responses?.get("timeTakenPerQuestion") as? Map<*, *>
                        val timeTakenPerQuestion = mutableMapOf<Int, Int>()
                        timeTakenMap?.forEach { (k, v) ->
                            val key = k.toString().toIntOrNull()
                            val value = anyToInt(v)
                            if (key != null && value != null) timeTakenPerQuestion[key] = value
                        }
                        
                        // Restore timer from persisted state; a restart takes the set duration
                        val rawTimeLeft = anyToInt(responses?.get("timeLeft"))
                        // A saved timeLeft of 0 or less is not reused and falls back to the full
                        // duration. For example, duration 10 gives 600 seconds. A duration of 0 or
                        // less gives Int.MAX_VALUE, which startTimer treats as no limit.
                        val persistedTime = if (!isRestart && rawTimeLeft != null && rawTimeLeft > 0) {
                            rawTimeLeft
                        } else {
                            if(quizSet.duration > 0) quizSet.duration * 60 else Int.MAX_VALUE
                        }
                        
                        // A completed session opened without restart shows the finished state,
                        // loads the leaderboard and never starts the timer.
                        val isAlreadyCompleted = (data["status"] == "completed") && !isRestart
                        if (isAlreadyCompleted) {
                            fetchLeaderboard()
                        }
                        
                        state.copy(
                            sessionId = id,
                            questions = questions,
                            currentQuestionIndex = if (isRestart) 0 else index,
                            selectedAnswers = if (isRestart) emptyMap() else selectedAnswers,
                            timeTakenPerQuestion = if (isRestart) emptyMap() else timeTakenPerQuestion,
                            timeLeftSeconds = persistedTime,
                            isFinished = isAlreadyCompleted,
                            sessionLoaded = true,
                            questionsLoaded = true
                        )
                    } else {
                        // On session load failure sessionId stays at its default, which makes
                        // doSave and saveProgressSync skip persisting, and sessionLoaded is left unset.
                        state.copy(
                            questions = questions,
                            currentQuestionIndex = if (isRestart) 0 else quizSet.lastIndex,
                            timeLeftSeconds = if(quizSet.duration > 0) quizSet.duration * 60 else Int.MAX_VALUE,
                            questionsLoaded = true
                        )
                    }
                }
                // Reads the value just written by the update above, so only unfinished attempts
                // start ticking.
                if (!_uiState.value.isFinished) {
                    startTimer()
                }
            }
        }
    }

    private fun loadBookmarks() {
        viewModelScope.launch {
            val result = bookmarkRepository.getBookmarkedQuestionIds()
            if (result.isSuccess) {
                val bookmarkedIds = result.getOrThrow()
                _uiState.update { it.copy(favoriteQuestionIds = bookmarkedIds.toSet()) }
            }
        }
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            delay(1000) // Initial 1s wait
            while (true) {
                // Each tick lowers the time left only when it is finite and positive. It also adds
                // one second to the current question's time, even in limitless mode. For example,
                // timeLeft 3 with 5 seconds on question 1 becomes 2 and 6.
                _uiState.update { state ->
                    if (state.isFinished) return@update state
                    
                    // Only tick if not in "limitless" mode (Int.MAX_VALUE)
                    val newTimeLeft = if (state.timeLeftSeconds != Int.MAX_VALUE && state.timeLeftSeconds > 0) {
                        state.timeLeftSeconds - 1
                    } else {
                        state.timeLeftSeconds
                    }
                    
                    val currentTimeTaken = state.timeTakenPerQuestion.toMutableMap()
                    val current = currentTimeTaken[state.currentQuestionIndex] ?: 0
                    currentTimeTaken[state.currentQuestionIndex] = current + 1
                    
                    state.copy(timeTakenPerQuestion = currentTimeTaken, timeLeftSeconds = newTimeLeft)
                }
                
                val ui = _uiState.value
                // Reaching zero calls finishQuiz, which cancels timerJob, the coroutine running
                // this loop; break ends the loop either way.
                if (ui.timeLeftSeconds <= 0 && !ui.isFinished) {
                    finishQuiz()
                    break
                }
                if (ui.isFinished) break
                delay(1000)
            }
        }
    }

    /**
     * The default index is taken when the call is made, but performSave reads answers and time
     * when it actually runs, so a delayed save writes the latest values.
     */
    fun doSave(indexToSave: Int = _uiState.value.currentQuestionIndex, force: Boolean = false) {
        val state = _uiState.value
        if (state.sessionId <= 0) return
        
        // Cancelling the pending debounced save collapses calls made within one second into a
        // single write. A forced save also cancels any pending debounced one.
        saveJob?.cancel()
        val performSave = suspend {
            val currentState = _uiState.value
            val answersMap = currentState.selectedAnswers.mapKeys { it.key.toString() }
            val timeTakenMap = currentState.timeTakenPerQuestion.mapKeys { it.key.toString() }
            val responsesMap = mapOf(
                "answers" to answersMap,
                "timeTakenPerQuestion" to timeTakenMap,
                "timeLeft" to currentState.timeLeftSeconds
            )
            repository.updateQuizProgress(currentState.sessionId, indexToSave, responsesMap)
        }
        
        // The forced save runs in its own untracked coroutine without the one-second wait. A later
        // doSave cannot cancel it, and its caller does not wait for it.
        if (force) {
            viewModelScope.launch(Dispatchers.IO) {
                performSave()
            }
        } else {
            saveJob = viewModelScope.launch(Dispatchers.IO) {
                delay(1000) // Debounce
                performSave()
            }
        }
    }

    /**
     * Takes one snapshot of the state, suspends until the repository write returns, and logs any
     * exception instead of throwing it. This differs from doSave, whose coroutines do not catch
     * errors.
     */
    suspend fun saveProgressSync() {
        val state = _uiState.value
        if (state.sessionId <= 0) return
        
        val answersMap = state.selectedAnswers.mapKeys { it.key.toString() }
        val timeTakenMap = state.timeTakenPerQuestion.mapKeys { it.key.toString() }
        val responsesMap = mapOf(
            "answers" to answersMap,
            "timeTakenPerQuestion" to timeTakenMap,
            "timeLeft" to state.timeLeftSeconds
        )
        try {
            withContext(Dispatchers.IO) {
                repository.updateQuizProgress(state.sessionId, state.currentQuestionIndex, responsesMap)
            }
        } catch (e: Exception) {
            Log.e("QuizVM", "Sync save failed: ${e.message}", e)
        }
    }

    /**
     * Stores the option under the current index, replacing any earlier choice for that question,
     * then schedules a debounced save.
     */
    fun selectAnswer(optionId: String) {
        _uiState.update { state ->
            val newAnswers = state.selectedAnswers.toMutableMap()
            newAnswers[state.currentQuestionIndex] = optionId
            state.copy(selectedAnswers = newAnswers)
        }
        doSave()
    }

    private fun setFinished(finished: Boolean) {
        _uiState.update { it.copy(isFinished = finished) }
    }

    fun setShowReportDialog(show: Boolean) {
        _uiState.update { it.copy(showReportDialog = show) }
    }

    fun nextQuestion() {
        val state = _uiState.value
        // The index stays put on the last question. With an empty list, size - 1 is -1, so nothing
        // moves.
        if (state.currentQuestionIndex < state.questions.size - 1) {
            _uiState.update { it.copy(currentQuestionIndex = state.currentQuestionIndex + 1) }
            doSave()
        }
    }

    fun prevQuestion() {
        val state = _uiState.value
        if (state.currentQuestionIndex > 0) {
            _uiState.update { it.copy(currentQuestionIndex = state.currentQuestionIndex - 1) }
            doSave()
        }
    }

    fun finishQuiz() {
        val state = _uiState.value
        // Finishing happens once, whether triggered by timer expiry or by the user. The snapshot
        // taken before the flag is set is the one used for scoring.
        if (state.isFinished) return
        
        _uiState.update { it.copy(isFinished = true) }
        timerJob?.cancel()

        viewModelScope.launch {
            // Calculate score
            var correctCount = 0
            state.selectedAnswers.forEach { (index, answerId) ->
                val question = state.questions.getOrNull(index)
                if (question != null) {
                    // correctAnswer holds an option position; an unparsable value is itself the
                    // correct option's id. The answer matches if it equals either the option id or
                    // the option text at that position.
                    val correctIndex = question.correctAnswer.toIntOrNull() ?: -1
                    // For example, with correctAnswer "2" and optionIds [a, b, c], the answer "c"
                    // counts, and so does the text of options[2]. With correctAnswer "b",
                    // correctIndex is -1, both lookups return null, and only the answer "b"
                    // matches.
                    if (answerId == question.optionIds.getOrNull(correctIndex) ||
                        answerId == question.options.getOrNull(correctIndex) ||
                        correctIndex == -1 && answerId == question.correctAnswer
                    ) correctCount++
                }
            }

            // Server finishing
            if (state.sessionId > 0) {
                // Trigger a final force-immediate save before finishing
                doSave(force = true)
                // The forced save above runs in a separate coroutine and is not awaited before
                // this call.
                repository.finishQuiz(state.sessionId, correctCount)
            }

            // Always refresh the leaderboard
            fetchLeaderboard()
        }
    }

    /**
     * The state shows Loading at once and later becomes Success or Error. Thrown exceptions become
     * Error too, not just failed results.
     */
    fun fetchLeaderboard() {
        _uiState.update { it.copy(leaderboardState = LoadState.Loading) }
        viewModelScope.launch {
            try {
                val result = repository.getLeaderboard(quizSet.id.toInt())
                if (result.isSuccess) {
                    val maps = result.getOrNull() ?: emptyList()
                    val entries = maps.map { map ->
                        val uid = safeInt(map["user_id"])
                        LeaderboardEntry(
                            rank = 0,
                            userId = uid,
                            userName = map["user_name"] as? String ?: "Unknown",
                            score = safeInt(map["score"]),
                            timeTakenSeconds = safeInt(map["time_taken_seconds"]),
                            profilePic = map["profile_pic"] as? String,
                            isCurrentUser = uid == userId
                        )
                    }

                    // 1. Filter to keep only the BEST attempt per user (Score DESC, Time Asc)
                    val sortComparator = compareByDescending<LeaderboardEntry> { it.score }
                        .thenBy { it.timeTakenSeconds }

                    // For example, a user with attempts (80, 120s) and (80, 90s) keeps only the
                    // 90s attempt. The kept attempts are then sorted with the same comparator and
                    // numbered from 1. Entries with equal score and time still get distinct,
                    // consecutive ranks.
                    val bestAttempts = entries
                        .groupBy { it.userId }
                        .map { (_, userEntries) ->
                            userEntries.sortedWith(sortComparator).first()
                        }

                    // 2. Sort again and assign ranks
                    val uniqueEntries = bestAttempts.sortedWith(sortComparator)
                        .mapIndexed { index, entry ->
                            entry.copy(rank = index + 1)
                        }

                    _uiState.update { it.copy(leaderboardState = LoadState.Success(uniqueEntries)) }
                } else {
                    val error = result.exceptionOrNull()?.message ?: "Failed to load leaderboard"
                    _uiState.update { it.copy(leaderboardState = LoadState.Error(error)) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(leaderboardState = LoadState.Error(e.message ?: "Unknown error")) }
            }
        }
    }

    fun toggleBookmark(qId: String) {
        viewModelScope.launch {
            // The repository's boolean is the bookmark state after the toggle: true adds the id,
            // false or null removes it. A failed result leaves the set unchanged, and set
            // arithmetic makes repeated adds or removes harmless.
            val result = bookmarkRepository.toggleBookmark(qId)
            if (result.isSuccess) {
                val isBookmarked = result.getOrNull() ?: false
                _uiState.update { state ->
                    val newList = if (isBookmarked) {
                        state.favoriteQuestionIds + qId
                    } else {
                        state.favoriteQuestionIds - qId
                    }
                    state.copy(favoriteQuestionIds = newList)
                }
            }
        }
    }

    fun reportQuestion(issueType: String, description: String) {
        val state = _uiState.value
        // Reporting does nothing when the current index is out of range.
        val question = state.questions.getOrNull(state.currentQuestionIndex) ?: return
        val qId = question.id
        viewModelScope.launch {
            // The dialog closes after submitReport returns, and its result is not inspected.
            repository.submitReport(
                questionId = qId,
                reportType = issueType,
                description = description
            )
            setShowReportDialog(false)
        }
    }

    /** Converts a Number or a numeric String to Int, or returns null. */
    private fun anyToInt(v: Any?): Int? = when (v) {
        is Number -> v.toInt()
        is String -> v.toDoubleOrNull()?.toInt() ?: v.toIntOrNull()
        else -> null
    }
}
