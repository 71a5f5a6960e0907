package com.example.quizer

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.prefs.ThemePrefs
import com.example.quizer.data.repository.ProfileRepository
import com.example.quizer.data.repository.SubjectRepository
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Profile, home, enrolment, continuing a quiz, theme and offline, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class HomeTest : AppTest() {

    /** Opens the drawer from the top bar avatar and taps one of its rows. */
    private fun drawer(avatar: String, row: String) {
        waitForText(avatar)
        compose.onNodeWithText(avatar).performClick()
        waitForText(row)
        compose.onNodeWithText(row).performClick()
    }

    private fun waitForDescription(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs the clocks past the 1.5 s start-up grace periods of the network banner and the home screen. */
    private fun pastGracePeriods() {
        compose.waitForIdle()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        compose.mainClock.advanceTimeBy(2_000)
    }

    private fun enrolOnServer(vararg subjectIds: Int) = runBlocking { SubjectRepository(context).updateEnrollments(subjectIds.toList()) }

    private fun enrolledOnServer() = runBlocking { SubjectRepository(context).getSubjectsSync(enrolledOnly = true).map { it.name } }

    /** The drawer's Profile shows the user, saves a new name and uploads a picked photo; home's avatar follows. */
    @Test
    fun profileEditsNameAndPhotoAndTheAvatarFollows() {
        signIn()
        val scenario = launch()
        drawer("A", "Profile")
        waitForText("asha@example.com")
        compose.onNodeWithText("First name").performTextReplacement("Usha")
        compose.onNodeWithText("Save").performClick()
        waitForText("Profile saved")
        // The system picker hands back a content Uri; the photo's bytes are read from it.
        val photo = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val uri = Uri.parse("content://com.example.photos/me.png")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(photo))
        compose.onNodeWithText("Change photo").performClick()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        waitForText("Photo updated")
        val user = runBlocking { ProfileRepository(context).getProfile().getOrThrow() }
        assertEquals("Usha" to "uploads/u1_1.png", user.firstName to user.profilePic)
        assertArrayEquals(photo, URL(server.baseUrl() + user.profilePic).readBytes())
        // Back home, the top bar and the drawer show the picture in place of the initial.
        compose.onNodeWithContentDescription("Back").performClick()
        waitForDescription("Usha")
        compose.onNodeWithContentDescription("Usha").performClick()
        waitForDescription("Usha Rao")
    }

    /** Banners, the continue card and the enrolled subjects; a pull reloads them. */
    @Test
    fun homeShowsBannersContinueCardsAndSubjectsAndPullToRefreshReloads() {
        signIn()
        launch()
        waitForText("Chemistry")
        listOf("Physics", "Physics Practice Set 1", "Question 2 of 3").forEach { waitForText(it) }
        waitForDescription("New Chemistry sets")
        compose.onNodeWithText("Biology").assertDoesNotExist()
        enrolOnServer(1, 2, 3)
        compose.onNodeWithText("My Subjects").performTouchInput { swipeDown(startY = top, endY = top + 1200f) }
        waitForText("Biology")
    }

    /** With the server unreachable home shows OfflineErrorView, and its Retry reloads once it is back. */
    @Test
    fun unreachableServerShowsOfflineErrorWhoseRetryReloads() {
        signIn()
        // A free port with nothing behind it: every connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        NetworkClient.SERVER_BASE = "http://127.0.0.1:$port/"
        NetworkClient.initialize(context)
        launch()
        // Home has seen the network online before its loads fail, so only Retry reloads.
        pastGracePeriods()
        waitForText("Couldn't load content")
        // The server comes back at that address: a relay to the stand-in.
        relay(port).use {
            compose.onNodeWithText("Retry").performClick()
            waitForText("Chemistry")
            waitForText("Physics Practice Set 1")
        }
    }

    private fun relay(port: Int) = ServerSocket(port, 50, InetAddress.getLoopbackAddress()).also { gate ->
        fun pump(from: Socket, to: Socket) = thread(isDaemon = true) {
            runCatching { from.getInputStream().copyTo(to.getOutputStream()); to.shutdownOutput() }
        }
        thread(isDaemon = true) {
            runCatching {
                while (true) {
                    val client = gate.accept()
                    val upstream = Socket("127.0.0.1", URL(server.baseUrl()).port)
                    pump(client, upstream); pump(upstream, client)
                }
            }
        }
    }

    /** With no subject enrolled the subject list shows first; search, clear, a switch and Save enrol. */
    @Test
    fun userWithNoSubjectLandsOnTheSubjectListAndSavedChoiceShowsAtHome() {
        signIn()
        enrolOnServer()
        launch()
        waitForText("Choose Subjects")
        waitForText("Biology")
        compose.onNode(hasSetTextAction()).performTextInput("bio")
        compose.onNodeWithText("Physics").assertDoesNotExist()
        compose.onNode(isToggleable()).assertIsOff().performClick()
        compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        waitForText("Physics")
        compose.onNodeWithText("Save").performClick()
        waitForText("My Subjects")
        waitForText("Biology")
        compose.onNodeWithText("Chemistry").assertDoesNotExist()
        assertEquals(listOf("Biology"), enrolledOnServer())
    }

    /** The home card reopens set 3 at its saved question, question 1 answered as saved; back home it follows. */
    @Test
    fun continueCardResumesTheQuizAtTheSavedQuestion() {
        signIn()
        launch()
        waitForText("Continue")
        compose.onNodeWithText("Continue").performClick()
        waitForText("2/3")
        waitForText("Which of them are scalars?", substring = true)
        compose.onNodeWithText("Previous").performClick()
        waitForText("1/3")
        // Question 1's saved answer is shown as answered, with its explanation.
        waitForText("Power is work per unit time", substring = true)
        // Moving on and leaving saves the place, and the card follows it.
        compose.onNodeWithText("Save & Next").performClick()
        compose.onNodeWithText("All three", substring = true).performClick()
        compose.onNodeWithText("Save & Next").performClick()
        waitForText("3/3")
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Question 3 of 3")
    }

    /** Dark from the drawer turns the bars dark at once and is kept at the next start; System follows the system. */
    @Test
    fun themeFromTheDrawerAppliesAtOnceAndIsKeptAcrossRestarts() {
        signIn()
        fun lightBars(scenario: ActivityScenario<MainActivity>): Boolean {
            compose.waitForIdle()
            var light = false
            scenario.onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightNavigationBars }
            return light
        }
        fun radio(label: String) = compose.onNode(isSelectable() and hasParent(hasText(label)))
        val first = launch()
        waitForText("Chemistry")
        assertEquals(true, lightBars(first))
        drawer("A", "Dark")
        assertEquals(false, lightBars(first))
        assertEquals(2, ThemePrefs.getThemeMode(context))
        first.close()
        val second = launch()
        waitForText("Dark")
        assertEquals(false, lightBars(second))
        radio("Dark").assertIsSelected()
        drawer("A", "System")
        assertEquals(true, lightBars(second))
        radio("System").assertIsSelected()
    }

    /** Losing the network shows the banner; its return shows Back Online and home reloads by itself. */
    @Test
    fun offlineBannerShowsAndHomeReloadsByItselfWhenTheNetworkReturns() {
        signIn()
        launch()
        waitForText("Chemistry")
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        val network = manager.activeNetwork!!
        pastGracePeriods()
        connectivity.networkCallbacks.toList().forEach { it.onLost(network) }
        waitForText("No Internet Connection")
        enrolOnServer(1, 2, 3)
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(network) }
        waitForText("Back Online")
        waitForText("Biology")
    }
}
