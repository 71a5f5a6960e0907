/*
 * Builds the home screen's top bar with the app title, the shared actions and an avatar built from
 * the current user profile. Tapping the avatar opens the drawer through the caller's scope and
 * drawer state. It reads the profile state during composition, so a change to the user redraws the
 * avatar.
 */
package com.example.quizer.feature.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.quizer.core.ui.components.EliteTopBar
import com.example.quizer.core.ui.components.InitialAvatar
import com.example.quizer.domain.model.User

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeTopBar(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val userProfile: MutableState<User?>,
) {
    @Composable
    operator fun invoke() {
        EliteTopBar(
            title = "Quizer",
            navigationIcon = {
                Box(modifier = Modifier.padding(start = 12.dp), contentAlignment = Alignment.TopStart) {
                    val user = userProfile.value
                    val displayName = user?.firstName ?: ""
                    val profilePic = userProfile.value?.profilePic
                    // Relative picture paths are resolved against the image base URL
                    val avatarUrl = profilePic?.let {
                        // A value starting with "http" (including "https") is kept as-is, while
                        // "/u/1.png" becomes BASE_IMAGE_URL followed by "/u/1.png"; a null picture
                        // leaves avatarUrl null.
                        if (it.startsWith("http")) it else BASE_IMAGE_URL + it
                    }
                    // The click handler is remembered per scope and drawer state, so it is rebuilt
                    // only when those change, and opening is launched because it suspends during
                    // the animation.
                    val openDrawer: () -> Unit = remember(scope, drawerState) { { scope.launch { drawerState.open() } } }
                    InitialAvatar(name = displayName, size = 36.dp, imageUrl = avatarUrl, onClick = openDrawer)
                }
            },
            centerTitle = false,
            actions = { HomeTopBarActions() }
        )
    }
}
