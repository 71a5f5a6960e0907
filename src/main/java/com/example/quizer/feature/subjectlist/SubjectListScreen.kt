/*
 * Lets the user pick subjects to enrol in: subjects are loaded from the repository into
 * screen-local state, filtered by a search field, and toggled by a row click or a switch, both of
 * which edit the same enrolledList. This function never clears isLoading itself; it hands
 * isLoading, enrolledList and allSubjects to SubjectsCollector. Save converts the enrolled ids to
 * Int, passes them to HomeViewModel.updateEnrollments, and calls onDone only when the result
 * callback reports true.
 */
package com.example.quizer.feature.subjectlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.quizer.core.ui.components.EliteTopBar
import com.example.quizer.data.repository.SubjectRepository
import com.example.quizer.domain.model.Subject
import com.example.quizer.feature.home.HomeViewModel
import com.example.quizer.feature.home.OfflineErrorView
import java.io.IOException

/**
 * Lists every subject with a switch; the whole enrolled list is saved at once and the home
 * screen then shows it.
 */
@Composable
fun SubjectListScreen(
    subjectRepository: SubjectRepository,
    viewModel: HomeViewModel,
    onDone: () -> Unit
) {
    val searchQuery = remember { mutableStateOf("") }
    val allSubjects = remember { mutableStateOf(emptyList<Subject>()) }
    val isLoading = remember { mutableStateOf(true) }
    // Ids are held as strings to match subject.id and are converted with toInt only when Save is
    // pressed.
    val enrolledList = remember { mutableStateListOf<String>() }
    val loadError = remember { mutableStateOf(false) }
    // Incrementing reloadKey restarts the LaunchedEffect below, and that restart is how Retry
    // reloads.
    val reloadKey = remember { mutableIntStateOf(0) }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on reloadKey, so collection starts again on each retry and is cancelled when the
    // screen leaves composition; the error flag is cleared first so the error view goes away.
    LaunchedEffect(reloadKey.intValue) {
        loadError.value = false
        try {
            subjectRepository.getSubjects().collect(SubjectsCollector(enrolledList, allSubjects, isLoading))
        } catch (e: IOException) {
            // Only an IOException switches the screen to the offline view.
            loadError.value = true
        }
    }

    // Save is disabled while subjects load and while the view model reports an enrollment update
    // in progress, so a second update cannot start during one.
    Scaffold(
        topBar = { EliteTopBar(title = "Choose Subjects") },
        bottomBar = {
            Button(
                onClick = { viewModel.updateEnrollments(enrolledList.map { it.toInt() }) { if (it) onDone() } },
                enabled = !isLoading.value && !uiState.isUpdatingEnrollments,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) { Text("Save") }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                placeholder = { Text("Search subjects") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = { SearchClearButton(searchQuery) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
            // loadError is checked before isLoading, so a failed load shows the offline view
            // whatever the loading flag holds.
            when {
                loadError.value -> OfflineErrorView(onRetry = { reloadKey.intValue++ }, modifier = Modifier.fillMaxSize())
                isLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // The query is trimmed and matched case-insensitively anywhere in the name, so
                    // " bio " matches "Biology", and an empty query keeps every subject.
                    val shown = allSubjects.value.filter { it.name.contains(searchQuery.value.trim(), ignoreCase = true) }
                    // Keying by subject.id keeps each row tied to its subject as the filter
                    // reorders or removes entries.
                    items(shown, key = { it.id }) { subject ->
                        val isEnrolled = subject.id in enrolledList
                        // isEnrolled is read from the snapshot list, so any toggle that edits
                        // enrolledList recomposes this row with the new value.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(onClick = EnrollmentToggle(isEnrolled, enrolledList, subject))
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(subject.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                            // The switch and the row click share enrolledList, so either control
                            // keeps the other in step.
                            Switch(checked = isEnrolled, onCheckedChange = EnrollmentSwitchListener(enrolledList, subject))
                        }
                    }
                }
            }
        }
    }
}
