package com.example.quizer

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.robolectric.shadows.ShadowLog
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.data.repository.AuthRepository
import com.example.quizer.data.repository.QuizRepository
import com.example.quizer.data.repository.SubjectRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/**
 * Base of the tests that drive the app as it runs: a clean stand-in server for each test, the app
 * pointed at it, and MainActivity launched under Robolectric.
 */
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun pointAtServer() {
        server.reset()
        NetworkClient.SERVER_BASE = server.baseUrl()
        NetworkClient.initialize(context)
    }

    /** Saves a session as the sign-in screen does, so the next launch starts signed in. */
    protected fun signIn(login: String = "asha@example.com", password: String = "secret123") = runBlocking {
        AuthRepository(context).login(login, password).getOrThrow()
            .also { SubjectRepository(context).getSubjects(enrolledOnly = true).first() }
    }

    /** Finishes a fresh attempt at a set through the server, as the quiz does: its time saved, then the score. */
    protected fun finishAttempt(setId: Int, score: Int, seconds: Int) = runBlocking {
        val quizzes = QuizRepository(context)
        val id = (quizzes.getQuizSession(setId, restart = true).getOrThrow()["id"] as Number).toInt()
        quizzes.updateQuizProgress(id, 0, mapOf("timeTakenPerQuestion" to mapOf("0" to seconds), "timeLeft" to 0)).getOrThrow()
        quizzes.finishQuiz(id, score).getOrThrow()
    }

    protected fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Waits until a text shows, running the main looper while network calls finish. */
    protected fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        try { compose.waitUntil(timeoutMillis) {
            ShadowLooper.idleMainLooper()
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        } } catch (e: Throwable) { println("DEBUG TREE " + compose.onRoot(useUnmergedTree = true).printToString()); throw e }
    }

    companion object {
        val server: StubServer by lazy { StubServer.start() }
    }
}
