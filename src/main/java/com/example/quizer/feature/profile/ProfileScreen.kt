/*
 * Lets the signed-in user view and edit their profile. On entry it reloads the user from the
 * server; picking an image uploads a new photo; Save sends the trimmed names; and Sign out logs
 * out before calling onSignedOut. Each successful server answer replaces userProfile with the
 * returned User and sets a short status message. Failures put their error text in that same
 * message. The name fields are local copies seeded from userProfile and overwritten by the first
 * successful load.
 */
package com.example.quizer.feature.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.quizer.core.network.NetworkClient
import com.example.quizer.core.ui.components.EliteTopBar
import com.example.quizer.core.ui.components.InitialAvatar
import com.example.quizer.data.repository.AuthRepository
import com.example.quizer.data.repository.ProfileRepository
import com.example.quizer.domain.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the signed-in user, edits the name, changes the photo and signs out. Every change is
 * written back to userProfile, so the home top bar and drawer follow.
 */
@Composable
fun ProfileScreen(
    profileRepository: ProfileRepository,
    authRepository: AuthRepository,
    userProfile: MutableState<User?>,
    onBack: () -> Unit,
    onSignedOut: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once from the current userProfile. Later writes by upload or save do not reset what
    // the user is typing; only the initial load does.
    val firstName = remember { mutableStateOf(userProfile.value?.firstName.orEmpty()) }
    val lastName = remember { mutableStateOf(userProfile.value?.lastName.orEmpty()) }
    val message = remember { mutableStateOf<String?>(null) }

    // Runs once each time the screen enters the composition. A failed load is ignored, so the
    // cached user stays on screen and no message appears.
    LaunchedEffect(Unit) {
        profileRepository.getProfile().onSuccess {
            userProfile.value = it
            firstName.value = it.firstName
            lastName.value = it.lastName.orEmpty()
        }
    }
    // The picker returns null when the user backs out, and nothing happens then.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            val resolver = context.contentResolver
            // The whole file is read into memory on the IO dispatcher. If openInputStream gives
            // null, the pick is dropped without a message.
            val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(uri)?.use { it.readBytes() } } ?: return@launch
            // Falls back to image/jpeg when the provider reports no type, and to "photo" when the
            // uri has no last path segment.
            val mimeType = resolver.getType(uri) ?: "image/jpeg"
            val fileName = uri.lastPathSegment ?: "photo"
            profileRepository.uploadProfilePic(bytes, fileName, mimeType)
                .onSuccess { userProfile.value = it; message.value = "Photo updated" }
                .onFailure { message.value = it.message }
        }
    }

    Scaffold(topBar = { EliteTopBar(title = "Profile", showBack = true, onBackClick = onBack) }) { padding ->
        val user = userProfile.value
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Same rule as the home drawer: an address starting with "http" is used as is, and
            // anything else is appended to SERVER_BASE.
            InitialAvatar(
                name = listOfNotNull(user?.firstName, user?.lastName).joinToString(" "),
                size = 96.dp,
                imageUrl = user?.profilePic?.let { if (it.startsWith("http")) it else NetworkClient.SERVER_BASE + it }
            )
            OutlinedButton(onClick = { pickPhoto.launch("image/*") }) { Text("Change photo") }
            Text(user?.email.orEmpty(), style = MaterialTheme.typography.bodyLarge)
            Text(user?.role.orEmpty(), style = MaterialTheme.typography.bodySmall)
            OutlinedTextField(firstName.value, { firstName.value = it }, Modifier.fillMaxWidth(), label = { Text("First name") }, singleLine = true)
            OutlinedTextField(lastName.value, { lastName.value = it }, Modifier.fillMaxWidth(), label = { Text("Last name") }, singleLine = true)
            // Enabled only with a non-blank first name; an empty last name is sent as null.
            Button(
                onClick = {
                    scope.launch {
                        profileRepository.updateProfile(firstName.value.trim(), lastName.value.trim().ifEmpty { null })
                            .onSuccess { userProfile.value = it; message.value = "Profile saved" }
                            .onFailure { message.value = it.message }
                    }
                },
                enabled = firstName.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save") }
            // One line serves both confirmations and errors, in the primary colour, and it shows
            // the latest outcome until another call replaces it.
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // onSignedOut runs after logout returns, whether or not the server accepted it,
            // because logout clears the local session either way and its Result is not checked
            // here.
            OutlinedButton(
                onClick = { scope.launch { authRepository.logout(); onSignedOut() } },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Sign out") }
        }
    }
}
