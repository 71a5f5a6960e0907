/*
 * Checks which screen MainActivity opens on with no session and with a saved one, and how sign-in,
 * sign-up, token renewal and sign-out change the stored session. Each test starts from a reset
 * server. Once the screens settle, it reads what was stored through AuthManager.
 */
package com.example.quizer

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.quizer.data.auth.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Start, sign in, sign up, session renewal and sign-out, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class SessionTest : AppTest() {

    /**
     * Clearing first means text already in the field, such as a wrong password, is replaced rather
     * than added to.
     */
    private fun type(label: String, text: String) {
        compose.onNodeWithText(label).performTextClearance()
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun freshStartShowsSignInAndSavedSessionStartsAtHome() {
        val first = launch()
        waitForText("Sign in to Quizer")
        // The first activity is closed before signIn saves a session, so the next launch reads it
        // at start.
        first.close()
        signIn()
        launch()
        waitForText("Physics")
        compose.onNodeWithText("My Subjects").assertExists()
    }

    @Test
    fun signInShowsServerErrorThenSavesTheSession() {
        launch()
        waitForText("Sign in to Quizer")
        type("Email", "asha@example.com")
        type("Password", "wrong")
        compose.onNodeWithText("Sign in").performClick()
        // A wrong password shows the server's message and leaves the form in place for another
        // try.
        waitForText("Invalid login or password")
        type("Password", "secret123")
        compose.onNodeWithText("Sign in").performClick()
        waitForText("Physics")
        // The saved session belongs to user 1.
        assertEquals(1, AuthManager.getUserId(context))
        // The new launch skips sign-in because the session was kept.
        launch()
        waitForText("My Subjects")
    }

    @Test
    fun signUpLandsSignedInOnTheSubjectList() {
        launch()
        waitForText("Sign in to Quizer")
        compose.onNodeWithText("New here? Create an account").performClick()
        type("First name", "Meera")
        type("Email", "meera@example.com")
        type("Password", "pw12345")
        compose.onNodeWithText("Sign up").performClick()
        // A new account has no subjects, so it lands on the subject list. A nonzero id shows a
        // session was saved.
        waitForText("Choose Subjects")
        waitForText("Biology")
        assertNotEquals(0, AuthManager.getUserId(context))
    }

    @Test
    fun expiredTokenIsRenewedAndRefusedRenewalShowsSignIn() {
        // Access tokens last one second, so the 1.5 s sleep leaves the stored token expired before
        // launch.
        server.setAccessTokenSeconds(1)
        signIn()
        val expired = AuthManager.getToken(context)
        Thread.sleep(1_500)
        val renewed = launch()
        waitForText("Physics")
        // Home loading under a different token shows the expired one was renewed.
        assertNotEquals(expired, AuthManager.getToken(context))
        renewed.close()
        // The server forgets every session: the renewal is refused and sign-in shows again.
        server.reset()
        launch()
        waitForText("Sign in to Quizer")
        // The refused renewal also removes the stored token.
        assertNull(AuthManager.getToken(context))
    }

    @Test
    fun signOutFromProfileShowsSignIn() {
        signIn()
        launch()
        waitForText("A")
        // The top-bar avatar shows A and opens the drawer that holds Profile.
        compose.onNodeWithText("A").performClick()
        waitForText("Profile")
        compose.onNodeWithText("Profile").performClick()
        waitForText("Sign out")
        compose.onNodeWithText("Sign out").performClick()
        waitForText("Sign in to Quizer")
        assertNull(AuthManager.getToken(context))
    }
}
