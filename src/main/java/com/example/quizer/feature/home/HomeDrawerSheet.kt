/*
 * Wraps the home drawer contents in a fixed-width, full-height modal sheet that fills the surface
 * colour and stays clear of the system bars. The class only holds its constructor values, and
 * invoke() forwards every one of them unchanged to HomeDrawerContent, so drawer state and
 * callbacks are owned by the caller.
 */
package com.example.quizer.feature.home

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import com.example.quizer.domain.model.User

import kotlinx.coroutines.CoroutineScope

internal class HomeDrawerSheet(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onProfileClick: () -> Unit,
    private val isDrawerFullyOpen: State<Boolean>,
    private val userProfile: MutableState<User?>,
    private val themeMode: Int,
    private val onThemeChange: (Int) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Insets are set to zero because the modifier already applies status- and navigation-bar
        // padding, which keeps the sheet from being padded twice; the square shape and 300dp width
        // are fixed.
        ModalDrawerSheet(
            modifier = Modifier
                .width(300.dp)
                .fillMaxHeight()
                .statusBarsPadding()
                .navigationBarsPadding(),
            drawerShape = RectangleShape,
            drawerContainerColor = MaterialTheme.colorScheme.surface,
            drawerContentColor = MaterialTheme.colorScheme.onSurface,
            windowInsets = WindowInsets(0, 0, 0, 0)
        ) {
            HomeDrawerContent(
                scope = scope,
                drawerState = drawerState,
                onProfileClick = onProfileClick,
                isDrawerFullyOpen = isDrawerFullyOpen,
                userProfile = userProfile,
                themeMode = themeMode,
                onThemeChange = onThemeChange
            )
        }
    }
}
