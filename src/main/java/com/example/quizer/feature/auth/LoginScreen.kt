/*
 * Drives one form for both signing in and signing up. isSignup switches the title, the name fields
 * and the button labels, while the identifier and password fields stay in both modes. Submitting
 * calls AuthRepository.login or signup in a coroutine tied to this composition, and isBusy
 * disables the button until the answer arrives. On success the User is handed to onSignedIn; on
 * failure the message is shown under the fields.
 */
package com.example.quizer.feature.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.quizer.core.ui.theme.AppIcons
import com.example.quizer.data.repository.AuthRepository
import com.example.quizer.domain.model.User
import kotlinx.coroutines.launch

/**
 * Signs in with an identifier and password, or creates an account; the server's refusal is shown
 * under the form.
 */
@Composable
fun LoginScreen(authRepository: AuthRepository, onSignedIn: (User) -> Unit) {
    val scope = rememberCoroutineScope()
    // Held with remember, so the values survive recomposition but start empty again whenever the
    // screen re-enters the composition.
    val isSignup = remember { mutableStateOf(false) }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val login = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val isBusy = remember { mutableStateOf(false) }

    // The old error is cleared before the call, so a stale message is never shown beside a new
    // attempt.
    val submit: () -> Unit = {
        isBusy.value = true
        error.value = null
        scope.launch {
            val result = if (isSignup.value) {
                // Names are trimmed, and an empty last name becomes null rather than an empty
                // string. The identifier field is sent as the email, while the password is sent
                // untrimmed.
                authRepository.signup(firstName.value.trim(), lastName.value.trim().ifEmpty { null }, login.value.trim(), password.value)
            } else {
                authRepository.login(login.value.trim(), password.value)
            }
            // Reset before the result is handled, so the button comes back after both success and
            // failure. The repository catches exceptions into the Result, so this line is reached
            // either way.
            isBusy.value = false
            result.onSuccess(onSignedIn).onFailure { error.value = it.message ?: "Sign in failed" }
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        Column(
            Modifier.fillMaxSize().systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Image(painterResource(AppIcons.AppLogo), contentDescription = "Quizer", modifier = Modifier.size(96.dp))
            Text(
                if (isSignup.value) "Create your account" else "Sign in to Quizer",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            if (isSignup.value) {
                OutlinedTextField(firstName.value, { firstName.value = it }, Modifier.fillMaxWidth(), label = { Text("First name") }, singleLine = true)
                OutlinedTextField(lastName.value, { lastName.value = it }, Modifier.fillMaxWidth(), label = { Text("Last name") }, singleLine = true)
            }
            OutlinedTextField(login.value, { login.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
            OutlinedTextField(
                password.value, { password.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation()
            )
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Enabled only while idle, with a non-blank identifier and a non-empty password, plus
            // a non-blank first name in sign-up mode. For example, a password of one space is
            // accepted, but a login made only of spaces is not.
            Button(
                onClick = submit,
                enabled = !isBusy.value && login.value.isNotBlank() && password.value.isNotEmpty() &&
                    (!isSignup.value || firstName.value.isNotBlank()),
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (isSignup.value) "Sign up" else "Sign in") }
            // Switching modes clears the error, since it belonged to the other form; typed values
            // are kept.
            TextButton(onClick = { isSignup.value = !isSignup.value; error.value = null }) {
                Text(if (isSignup.value) "Have an account? Sign in" else "New here? Create an account")
            }
        }
    }
}
