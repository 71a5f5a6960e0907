package com.example.quizer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.network.NetworkStatus
import com.example.quizer.core.prefs.ThemePrefs
import com.example.quizer.core.ui.theme.ProvideAppColors
import com.example.quizer.core.ui.theme.DarkAppColors
import com.example.quizer.core.ui.theme.LightAppColors
import com.example.quizer.data.auth.AuthManager

/**
 * Main Activity.
 * 
 * Responsibilities:
 * - Hosts Jetpack Compose content
 * - Delegates UI building to MainActivityContent
 * - Delegates theme logic to ThemePrefs and ProvideAppColors
 */
class MainActivity : ComponentActivity() {

    // Dependency container (manual dependency injection)
    lateinit var appContainer: AppContainer

    /**
     * Runs its setup before super.onCreate so that the theme and edge-to-edge drawing are in place
     * when the base class creates the window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply the main theme
        setTheme(R.style.Theme_Quizer)

        // Initialize NetworkClient with application context
        NetworkClient.initialize(applicationContext)

        // Requires the application class to be QuizerApplication; any other application class
        // throws a ClassCastException here.
        appContainer = (applicationContext as QuizerApplication).appContainer

        // Restore the persisted auth token
        NetworkClient.setAuthToken(AuthManager.getToken(this))

        // Applies the default system bar styles first; applySystemBarStyles can later replace them
        // with palette colors.
        enableEdgeToEdge()
        
        super.onCreate(savedInstanceState)
        
        // The Compose tree is set only after super.onCreate, once the activity is fully created.
        setContent {
            // Starts as Online, so no offline state is shown before the monitor sends its first
            // value.
            val networkStatus by appContainer.networkMonitor.status
                .collectAsStateWithLifecycle(initialValue = NetworkStatus.Online)

            // ── Theme mode state ──────────────────────────────────────────────
            // Initial value comes from ThemePrefs.
            // 0 = System, 1 = Light, 2 = Dark
            val themeMode = remember {
                // remember keeps the loaded mode across recompositions, so the preferences are
                // read once per composition rather than on every redraw.
                mutableIntStateOf(ThemePrefs.getThemeMode(this@MainActivity))
            }

            // Determine effective dark/light based on the selected mode
            val systemDark = isSystemInDarkTheme()
            // Any value other than 1 or 2, including an unknown stored value, follows the system
            // setting.
            val isDark = when (themeMode.intValue) {
                1    -> false        // Always Light
                2    -> true         // Always Dark
                else -> systemDark   // System default
            }

            // Resolve the palette and provide it to the CompositionLocal tree
            val appColors = if (isDark) DarkAppColors else LightAppColors

            // Children read the palette from the CompositionLocal, while MainActivityContent also
            // receives it directly.
            ProvideAppColors(colors = appColors) {
                MainActivityContent(
                    isDark       = isDark,
                    appColors    = appColors,
                    activity     = this,
                    themeMode    = themeMode,
                    networkStatus = networkStatus
                )

            }
        }
    }
}
