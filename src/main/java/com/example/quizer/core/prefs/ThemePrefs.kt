package com.example.quizer.core.prefs

import android.content.Context

/**
 * Theme mode kept across restarts: 0 follows the system, 1 is light, 2 is dark.
 */
object ThemePrefs {
    private const val PREFS_NAME = "quizer_prefs"
    private const val KEY_THEME_MODE = "theme_mode"

    fun getThemeMode(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_THEME_MODE, 0)

    fun setThemeMode(context: Context, mode: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_THEME_MODE, mode).apply()
    }
}
