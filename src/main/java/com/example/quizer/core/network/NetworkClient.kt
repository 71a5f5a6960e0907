package com.example.quizer.core.network

import android.content.Context
import com.example.quizer.data.auth.AuthManager
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit client for the whole app. Every request carries the access token; a 401 renews the
 * session once through auth/refresh and retries the request with the new token.
 */
object NetworkClient {

    /**
     * Server root, with a trailing slash: the API base and the prefix of relative image paths.
     * Set it before initialize; a change is picked up by the next initialize.
     */
    @Volatile
    var SERVER_BASE: String = "http://127.0.0.1:8080/"

    private lateinit var appContext: Context
    @Volatile
    private var authToken: String? = null
    private var builtBase: String? = null
    private var service: ApiService? = null
    // Has no authenticator and its own dispatcher, so a renewal never waits on the calls it renews
    // and can't trigger another renewal.
    private var refreshService: ApiService? = null

    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Emits when the server refused to renew the session; the session is already cleared then. */
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    val apiService: ApiService
        get() = service ?: throw IllegalStateException("NetworkClient.initialize was not called")

    /**
     * Called by both the Application and the Activity; builds the clients only the first time or
     * after SERVER_BASE changed.
     */
    @Synchronized
    fun initialize(context: Context) {
        appContext = context.applicationContext
        if (service != null && builtBase == SERVER_BASE) return
        builtBase = SERVER_BASE
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = authToken
                val request = if (token != null) {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                } else chain.request()
                chain.proceed(request)
            }
            .authenticator(tokenAuthenticator)
            .build()
        service = buildService(client)
        refreshService = buildService(OkHttpClient())
    }

    fun setAuthToken(token: String?) {
        authToken = token
    }

    private fun buildService(client: OkHttpClient): ApiService = Retrofit.Builder()
        .baseUrl(SERVER_BASE)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    private val tokenAuthenticator = Authenticator { _, response ->
        val request = response.request
        // auth/* calls are never renewed, and a retried request that fails again is given up.
        val path = request.url.toString().removePrefix(builtBase.orEmpty())
        if (path.startsWith("auth/") || response.priorResponse != null) return@Authenticator null
        renewSession(request)?.let { token ->
            request.newBuilder().header("Authorization", "Bearer $token").build()
        }
    }

    /**
     * Returns the access token to retry with, or null to let the 401 through. Synchronized, so
     * parallel 401s renew once and the others retry with the token it stored.
     */
    @Synchronized
    private fun renewSession(request: Request): String? {
        val current = authToken
        if (current != null && request.header("Authorization") != "Bearer $current") return current
        val refreshToken = AuthManager.getRefreshToken(appContext) ?: return null
        val response = try {
            runBlocking { refreshService!!.refreshSession(RefreshRequest(refreshToken)) }
        } catch (e: IOException) {
            // Server unreachable: the session is kept, only this request fails.
            return null
        }
        val tokens = response.body()?.takeIf { response.isSuccessful && it.success }?.data
        if (tokens == null) {
            AuthManager.clear(appContext)
            setAuthToken(null)
            _sessionExpired.tryEmit(Unit)
            return null
        }
        AuthManager.saveSession(appContext, tokens.access_token, tokens.refresh_token, AuthManager.getUserId(appContext))
        setAuthToken(tokens.access_token)
        return tokens.access_token
    }
}
