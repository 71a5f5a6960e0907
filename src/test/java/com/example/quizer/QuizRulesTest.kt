/*
 * Checks three rules below the screens: how QuizViewModel scores answers, how its leaderboard
 * ranks attempts, and how TestListUiState.currentChapterSets picks the chapter tab's load state.
 * The view model is built directly on the app's repositories after sign-in, and its uiState is
 * polled while the main looper idles. The last test needs no server and builds each state by hand.
 */
package com.example.quizer

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.domain.model.Chapter
import com.example.quizer.domain.model.LeaderboardEntry
import com.example.quizer.domain.model.QuizSet
import com.example.quizer.feature.quiz.QuizViewModel
import com.example.quizer.feature.testlist.ChapterSetsState
import com.example.quizer.feature.testlist.LoadState
import com.example.quizer.feature.testlist.TestListUiState
import com.example.quizer.feature.testlist.currentChapterSets
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

/** The score, the leaderboard's ranking and the chapter tab's sets, as the first commit computes them. */
@RunWith(AndroidJUnit4::class)
class QuizRulesTest : AppTest() {

    /**
     * Built by hand with id "1"; the view model loads that set's questions and session from the
     * server.
     */
    private val kinematics = QuizSet("1", "Kinematics Set 1", duration = 10, type = "chapter")

    /**
     * Each call makes a new view model, which starts loading on creation; `until` waits that out.
     */
    private fun quizOf(set: QuizSet) = QuizViewModel(QuizRepository(context), BookmarkRepository(context), 1, set, false)

    /**
     * Polls the view model's state for up to 10 s, idling the main looper each time so its
     * coroutines can post results.
     */
    private fun QuizViewModel.until(condition: QuizViewModel.() -> Boolean) =
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    private fun QuizViewModel.leaderboard(): List<LeaderboardEntry> {
        // If the leaderboard never loads, this fails by timeout rather than reading a Loading or
        // Error state.
        until { uiState.value.leaderboardState is LoadState.Success }
        return (uiState.value.leaderboardState as LoadState.Success).data
    }

    @Test
    fun scoreCountsAnswersGivenByOptionIdOrByOptionText() {
        signIn()
        val quiz = quizOf(kinematics)
        quiz.until { uiState.value.questionsLoaded }
        quiz.selectAnswer("4 m/s²") // right, by text
        quiz.nextQuestion()
        quiz.selectAnswer("1023") // right, by id
        quiz.nextQuestion()
        quiz.selectAnswer("2 m/s²") // wrong
        // Finishing counts 2 correct answers and sends that score, which the current user's
        // leaderboard row then carries.
        quiz.finishQuiz()
        assertEquals(2, quiz.leaderboard().single { it.isCurrentUser }.score)
    }

    @Test
    fun leaderboardKeepsEachUsersBestAttemptRankedByScoreThenTime() {
        signIn()
        // Two attempts by the same user, 3 in 50 s and then 1 in 5 s. Only the first is ranked
        // because its score is higher.
        finishAttempt(1, score = 3, seconds = 50)
        finishAttempt(1, score = 1, seconds = 5)
        // The set is completed, so the quiz opens on its result and loads the leaderboard.
        val board = quizOf(kinematics).leaderboard()
        // Both users have 3, so time decides: 40 s beats 50 s.
        assertEquals(listOf("1 Ravi Kumar 3 40 false", "2 Asha Rao 3 50 true"),
            board.map { "${it.rank} ${it.userName} ${it.score} ${it.timeTakenSeconds} ${it.isCurrentUser}" })
    }

    @Test
    fun chapterTabShowsTheSelectedChaptersSets() {
        val sets = LoadState.Success(listOf(kinematics))
        val chapters = LoadState.Success(listOf(Chapter("1", "Kinematics"), Chapter("2", "Laws of Motion")))
        val cache = mapOf("1" to ChapterSetsState(sets, null), "2" to ChapterSetsState(null, null))
        // A failed chapter list wins, even with sets cached for the selected chapter.
        assertEquals(LoadState.Error("offline"),
            TestListUiState(chapters = LoadState.Error("offline"), chapterSetsCache = cache, selectedChapterId = "1").currentChapterSets)
        // No chapters gives an empty success rather than Loading.
        assertEquals(LoadState.Success(emptyList<QuizSet>()), TestListUiState(chapters = LoadState.Success(emptyList())).currentChapterSets)
        // Without a selection the result is Loading, though chapter 1's sets are cached.
        assertEquals(LoadState.Loading, TestListUiState(chapters = chapters, chapterSetsCache = cache).currentChapterSets)
        // A cache entry with null sets still reads as Loading.
        assertEquals(LoadState.Loading, TestListUiState(chapters = chapters, chapterSetsCache = cache, selectedChapterId = "2").currentChapterSets)
        // A selected chapter missing from the cache is Loading.
        assertEquals(LoadState.Loading, TestListUiState(chapters = chapters, selectedChapterId = "1").currentChapterSets)
        // Only a selection with cached sets returns them.
        assertEquals(sets, TestListUiState(chapters = chapters, chapterSetsCache = cache, selectedChapterId = "1").currentChapterSets)
    }
}
