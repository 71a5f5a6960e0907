/*
 * Drives MainActivity under Robolectric against the server that AppTest resets for each test: it
 * signs in, then taps through a subject's set list, a quiz, its result, bookmarks and the report
 * dialog. Helpers wait for texts or icons while idling the main looper. They check what reached
 * the server by calling the app's own repositories inside runBlocking. Because the quiz countdown
 * runs on the main looper's clock, `clock` moves time on purpose, and inDialog turns off Compose's
 * auto-advance so that waiting does not drain that clock.
 */
package com.example.quizer

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.quizer.data.repository.BookmarkRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

/** A subject's sets, a quiz, its result, bookmarks and reports, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class QuizFlowTest : AppTest() {

    /**
     * The wait lets the click follow loading. onFirst keeps a label that shows in several nodes
     * from failing the lookup.
     */
    private fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    /**
     * Clicks the node at `index` among those with this description, for screens that show the same
     * icon more than once. An index past the end fails the test.
     */
    private fun tap(description: String, index: Int = 0) =
        compose.onAllNodesWithContentDescription(description)[index].performClick()

    /**
     * Idling the looper on each check lets pending network results post before the icon is looked
     * for.
     */
    private fun waitForIcon(description: String) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    /** Moves the main looper's clock, which the quiz's countdown runs on. */
    private fun clock(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /**
     * Polls a check that reads the server, for writes the app sends without waiting, such as
     * debounced saves. It times out after 10 s.
     */
    private fun serverUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { condition() }

    /** The texts on screen, in the order of the semantics tree. */
    private fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        // Walks depth first, each parent before its children, so texts come out in tree order. A
        // node with several text parts adds each one.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        // The unmerged tree keeps texts inside merged parents as separate entries, which the
        // exact-list assertions rely on.
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return texts
    }

    /**
     * Acts on the report dialog. Robolectric lays the dialog's window out only as its clock moves,
     * so frames are stepped by hand; left to itself the wait for idle spins the quiz's clock away.
     */
    private fun inDialog(action: () -> Unit) {
        // With auto-advance off, waiting for idle cannot push the quiz timer forward while the
        // action runs.
        compose.mainClock.autoAdvance = false
        action()
        // Three 16 ms looper steps, each paired with one Compose frame, let the dialog window lay
        // out and show the change; about 48 ms of quiz time passes.
        repeat(3) { clock(16); compose.mainClock.advanceTimeByFrame() }
        // Restored so that later waits in the test advance frames normally.
        compose.mainClock.autoAdvance = true
    }

    /**
     * Opens the first Start Now under Physics. It returns once question 1's Save & Next is shown,
     * and from then on the quiz clock runs.
     */
    private fun startKinematics() {
        signIn()
        launch()
        click("Physics")
        click("Start Now")
        waitForText("Save & Next")
    }

    /** Set 1 as the server now reports it to the user. */
    private fun kinematics() = runBlocking { SubjectRepository(context).getChapterDetail("1", "1").first().quizSets.single() }

    /**
     * Reads set 1's session without restarting it. A missing or non-map responses value makes the
     * cast throw.
     */
    private fun savedResponses() = runBlocking { QuizRepository(context).getQuizSession(1).getOrThrow() }["responses"] as Map<*, *>

    /**
     * Compared as a set, so the order the server returns does not matter.
     */
    private fun bookmarks() = runBlocking { BookmarkRepository(context).getBookmarkedQuestionIds().getOrThrow().toSet() }

    @Test
    fun subjectShowsItsTabsChipsAndSetCards() {
        signIn()
        // A completed attempt at set 4 with score 2, made before launch. It is the one counted in
        // 1/5 Tests and shown under Full Test as 50 with today's date.
        finishAttempt(4, score = 2, seconds = 30)
        launch()
        click("Physics")
        listOf("2 Chapters", "1/5 Tests", "Chapter Test (0/2)", "Practice Test (0/1)", "Full Test (1/1)", "Bookmarks (0/1)",
            "Kinematics (1)", "Laws of Motion (1)", "Kinematics Set 1", "3 Questions • 10 Min", "Ready to start").forEach { waitForText(it) }
        // Picking a chapter chip narrows the list to that chapter's sets.
        click("Laws of Motion (1)")
        waitForText("Laws of Motion Set 1")
        compose.onNodeWithText("Kinematics Set 1").assertDoesNotExist()
        click("Practice Test (0/1)")
        // The practice set already has a session at question 2, so its card offers Resume rather
        // than Start.
        listOf("Physics Practice Set 1", "Current Question: 2", "Resume").forEach { waitForText(it) }
        click("Full Test (1/1)")
        listOf("Physics Full Test 1", "50", LocalDate.now().toString(), "Restart").forEach { waitForText(it) }
        click("Bookmarks (0/1)")
        waitForText("Physics Important Questions")
        // Back leaves the subject and returns to home.
        tap("Back")
        waitForText("My Subjects")
    }

    @Test
    fun quizAnswersSavesResumesRunsOutAndRestarts() {
        startKinematics()
        // A 10-minute set starts at its full duration.
        compose.onNodeWithText("00:10:00").assertExists()
        // Two seconds on the looper clock move both the countdown (to 00:09:58) and the question
        // timer (to 00:02).
        clock(2_000)
        waitForText("00:09:58")
        compose.onNodeWithText("00:02").assertExists()
        // Picking an option shows its explanation at once.
        click("4 m/s²")
        waitForText("a = Δv / t = 20 / 5 = 4 m/s².")
        click("Save & Next")
        waitForText("2/3")
        click("Speed")
        waitForText("Displacement has both magnitude and direction.")
        // The debounced save has written the answers and the question reached.
        serverUntil { savedResponses()["answers"] == mapOf("0" to "1012", "1" to "1021") }
        // Going back to question 1 before leaving makes 1 the saved place, which the set card then
        // shows.
        click("Previous")
        tap("Back")
        waitForText("Current Question: 1")
        // A quiz left stands still: its time left is what was saved.
        clock(600_000)
        click("Resume")
        // The place, the answer's explanation and the 2 s already spent all come back from the
        // saved session.
        listOf("1/3", "a = Δv / t = 20 / 5 = 4 m/s².", "00:09:58").forEach { waitForText(it) }
        // Two Save & Next steps reach question 3; question 2 keeps Speed, which is wrong.
        click("Save & Next")
        click("Save & Next")
        click("3 m/s²")
        // At zero the quiz finishes by itself and sends the score counted here: questions 1 and 3.
        clock(600_000)
        // Running out the clock lands on the result without Finish being pressed.
        waitForText("Accuracy")
        compose.onNodeWithText("2/3").assertExists()
        // The score sent at time-out becomes the set's last score on the server.
        serverUntil { kinematics().lastScore == 2 }
        click("Done")
        // Restart begins a fresh attempt, with full time again and no answers, so question 1's
        // explanation is gone.
        click("Restart")
        listOf("1/3", "00:10:00").forEach { waitForText(it) }
        compose.onNodeWithText("a = Δv / t = 20 / 5 = 4 m/s².").assertDoesNotExist()
    }

    @Test
    fun resultShowsAnalysisSolutionsLeaderboardAndReopens() {
        startKinematics()
        // 3 s, 2 s and 1 s on the three questions make the 6s shown as Time Taken.
        click("4 m/s²"); clock(3_000); click("Save & Next")
        click("Speed"); clock(2_000); click("Save & Next")
        click("3 m/s²"); clock(1_000); click("Finish")
        waitForText("Your Rank")
        // 2 correct of 3 is 66.7% to one decimal. Rank #2 places this user below the other user's
        // 3 points.
        assertEquals(listOf("66.7%", "Accuracy", "Correct", "2/3", "Time Taken", "6s", "Your Rank", "#2"),
            screenTexts().dropWhile { it != "66.7%" }.take(8))
        assertEquals(2, kinematics().lastScore)
        click("Leaderboard")
        waitForText("Ravi Kumar")
        // Ravi's better attempt only (3 in 40 s over 2 in 60 s), then this user's row, whose time
        // comes from the save sent, unawaited, as the quiz finished.
        assertEquals(listOf("#1", "RK", "Ravi Kumar", "3 pts", "40s", "#2", "AR", "Asha Rao", "You", "2 pts"),
            screenTexts().dropWhile { it != "#1" }.takeWhile { it != "Analysis" }.dropLast(1))
        // The review shows the chosen option by letter and text. Q2 jumps to that question, marked
        // Incorrect.
        click("Solutions")
        waitForText("Your answer: A. Speed")
        click("Q2")
        listOf("Question 2", "Incorrect").forEach { waitForText(it) }
        click("Next")
        waitForText("Question 3")
        click("Previous")
        waitForText("Question 2")
        click("Next")
        // From question 3, Finish closes the review. Analysis then returns to the result, and Done
        // returns to the set list.
        click("Finish")
        click("Analysis")
        click("Done")
        // The card shows 66: the 66.7% cut to a whole number, not rounded to 67.
        listOf("66", LocalDate.now().toString(), "Restart").forEach { waitForText(it) }
        // Tapping a completed set reopens its result, not the quiz.
        click("Kinematics Set 1")
        listOf("66.7%", "2/3").forEach { waitForText(it) }
    }

    @Test
    fun bookmarksFollowTheServerFromQuizSolutionsAndReview() {
        startKinematics()
        // Bookmarking question 1 during the quiz adds 101 beside the 102 the server already holds.
        tap("Save / Bookmark")
        serverUntil { bookmarks() == setOf("101", "102") }
        click("Save & Next"); click("Save & Next"); click("Finish")
        click("Solutions")
        // The review shows what the server holds: question 1 was bookmarked from the quiz.
        click("Q1")
        waitForIcon("Remove bookmark")
        click("Previous")
        // The second Favorite icon removes 102, leaving only 101 on the server.
        tap("Favorite", 1)
        serverUntil { bookmarks() == setOf("101") }
        click("Q2")
        waitForIcon("Add bookmark")
        // Adding question 2 again brings the server back to both ids.
        tap("Add bookmark")
        waitForIcon("Remove bookmark")
        assertEquals(setOf("101", "102"), bookmarks())
    }

    @Test
    fun reportNeedsAReasonAndReachesTheServer() {
        startKinematics()
        // Every dialog action goes through inDialog, so the window lays out without the quiz timer
        // running on.
        inDialog { tap("Report") }
        // Submit stays disabled until a reason is chosen.
        compose.onNodeWithText("Submit").assertIsNotEnabled()
        inDialog { compose.onNodeWithText("Wrong Answer").performClick() }
        compose.onNodeWithText("Submit").assertIsEnabled()
        inDialog { compose.onNodeWithText("Submit").performClick() }
        waitForText("Report submitted — thanks for helping improve the quiz!")
        // single() fails unless exactly one report arrived. It holds question 101, type
        // wrong_answer and an empty description, since nothing was typed.
        val report = server.reports().single()
        assertEquals(listOf(101, "wrong_answer", ""), listOf(report["question_id"], report["report_type"], report["description"]))
    }
}
