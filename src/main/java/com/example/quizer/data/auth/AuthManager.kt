/*
 * Keeps the session (access token, refresh token, user id) and the enrolment flag in one private
 * SharedPreferences file, each under its own key. Every read and write opens that file through
 * prefs, so callers only pass a Context. saveSession writes the three session values in one edit,
 * and clear wipes the whole file.
 */
package com.example.quizer.data.auth

import android.content.Context
import android.content.SharedPreferences

/**
 * The signed-in session (both tokens and the user id) and the enrolment flag, kept in
 * SharedPreferences so they survive restarts.
 */
object AuthManager {
    private const val PREFS_NAME = "quizer_auth"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_HAS_ENROLLED = "has_enrolled_subjects"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getToken(context: Context): String? = prefs(context).getString(KEY_ACCESS_TOKEN, null)

    fun getRefreshToken(context: Context): String? = prefs(context).getString(KEY_REFRESH_TOKEN, null)

    /** 0 when nobody is signed in. */
    fun getUserId(context: Context): Int = prefs(context).getInt(KEY_USER_ID, 0)

    fun saveSession(context: Context, accessToken: String, refreshToken: String, userId: Int) {
        // The three puts share one editor, so apply commits them together. The new values are
        // readable from memory at once, and the disk write happens in the background.
        prefs(context).edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .putInt(KEY_USER_ID, userId)
            .apply()
    }

    fun setHasEnrolledSubjects(context: Context, hasEnrolled: Boolean) {
        prefs(context).edit().putBoolean(KEY_HAS_ENROLLED, hasEnrolled).apply()
    }

    fun hasEnrolledSubjects(context: Context): Boolean = prefs(context).getBoolean(KEY_HAS_ENROLLED, false)

    fun clear(context: Context) {
        // Removes every key, the enrolment flag included, so after a sign-out hasEnrolledSubjects
        // reads false again.
        prefs(context).edit().clear().apply()
    }
}
