/*
 * Checks how NetworkClient deals with an access token the AppTest server no longer accepts. Before
 * each test the server is reset, NetworkClient is pointed at it and initialized, and a user signs
 * in, so every test starts with stored tokens. One test lets a one-second token lapse and expects
 * the profile call to succeed with a new refresh token saved. The other makes the server forget
 * the tokens and expects the call to fail, sessionExpired to emit and both stored tokens to be
 * cleared.
 */
package com.example.quizer.core.network

import com.example.quizer.AppTest
import com.example.quizer.data.auth.AuthManager
import com.example.quizer.data.repository.AuthRepository
import com.example.quizer.data.repository.ProfileRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Session renewal on a 401, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TokenRenewalTest {

    private val server = AppTest.server
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() = runBlocking {
        server.reset()
        NetworkClient.SERVER_BASE = server.baseUrl()
        NetworkClient.initialize(context)
        AuthRepository(context).login("asha@example.com", "secret123").getOrThrow()
        Unit
    }

    @Test
    fun expiredTokenIsRenewedAndTheRequestRetried() = runBlocking {
        val oldRefreshToken = AuthManager.getRefreshToken(context)
        server.setAccessTokenSeconds(1)
        // Waiting 1.1 s outlasts the one-second lifetime, so the stored access token is already
        // expired when the profile request goes out.
        Thread.sleep(1100)

        assertEquals("Asha", ProfileRepository(context).getProfile().getOrThrow().firstName)
        assertNotEquals(oldRefreshToken, AuthManager.getRefreshToken(context))
        assertEquals(1, AuthManager.getUserId(context))
    }

    @Test
    fun refusedRenewalEndsTheSession() = runBlocking {
        // UNDISPATCHED starts collecting sessionExpired at once, before the reset and the failing
        // request run.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { NetworkClient.sessionExpired.first() }
        server.reset() // forgets every token

        assertTrue(ProfileRepository(context).getProfile().isFailure)
        withTimeout(5000) { expired.await() }
        assertNull(AuthManager.getToken(context))
        assertNull(AuthManager.getRefreshToken(context))
    }
}
