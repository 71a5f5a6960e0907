/*
 * Closes the drawer, suspending until the close has finished, and only then runs the profile
 * callback.
 */
package com.example.quizer.feature.home

import androidx.compose.material3.DrawerState

internal class ProfileDrawerClose(
    private val drawerState: DrawerState,
    private val onProfileClick: () -> Unit,
) {
    suspend fun run() {
        drawerState.close()
        onProfileClick()
    }
}
